/*
 * Carries the outcome of a check, a public success flag and an optional error text; the
 * one-argument constructor leaves errorText null.
 */
package com.selderix.yundainside.model;

public class ValidationResult {

    public boolean isSuccess;
    public String errorText;

    public ValidationResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ValidationResult(boolean isSuccess, String errorText) {
        this.isSuccess = isSuccess;
        this.errorText = errorText;
    }
}
