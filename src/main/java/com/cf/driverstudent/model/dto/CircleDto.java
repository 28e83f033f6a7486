package com.cf.driverstudent.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the driving circle (circle/getCircleList). Serializable because screens pass it in an
 * Intent.
 */
public class CircleDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String createtime;
    /** The post's pictures, as URLs. */
    private List<String> cpicpath;

    public String getCreatetime() {
        return createtime;
    }

    public List<String> getCpicpath() {
        return cpicpath;
    }
}
