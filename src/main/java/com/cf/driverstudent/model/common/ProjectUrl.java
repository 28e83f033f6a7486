/*
 * An empty class in the common model package, with no fields or methods.
 */
package com.cf.driverstudent.model.common;

public class ProjectUrl {
}
