package com.appx.core.model;

/**
 * A course as the app's API gives it; Gson fills the fields.
 */
public class CourseModel {
    public String id;
    public String courseSlug;

    public String getId() {
        return id;
    }

    public String getCourseSlug() {
        return courseSlug;
    }
}
