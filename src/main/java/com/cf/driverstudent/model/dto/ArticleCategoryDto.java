package com.cf.driverstudent.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of search hits of one type.
 */
public class ArticleCategoryDto {
    /** The hits' type, e.g. "article". */
    private String name;
    private List<SearchDto> articleDtos = new ArrayList<SearchDto>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SearchDto> getArticleDtos() {
        return articleDtos;
    }
}
