/*
 * Maps failed registration calls to one error type per case. Each type carries an HTTP status, a
 * request path fragment, the server's error text and a string resource for the user message.
 * fromResponse first parses the error body and looks for a type whose error text and path both
 * match. If none matches or parsing throws, it falls back to the unknown type of the operation,
 * found from the URL path. getMessage then turns the chosen type into localized text.
 */
package com.norlanex.link.registration;

import android.app.Activity;

import com.norlanex.link.R;
import com.norlanex.link.common.api.ApiClient;
import com.norlanex.link.common.request.ErrorResponse;

import retrofit2.Call;
import retrofit2.Response;

public interface AimingLinkRegistrationErrors {
    enum RegistrationErrorType {
        NOERROR(200, "", "", R.string.linklib_ok),
        NETWORK_ERROR(500, "", "", R.string.linklib_registration_network_error),
        ALREADY_CODE_GENERATED(409, "/auth/registration", "auth/already_code_generated", R.string.linklib_registration_already_code_generated),
        INVALID_EMAIL_FORMAT(400, "/auth/registration", "auth/invalid_email_format", R.string.linklib_registration_invalid_email_format),
        EMAIL_ALREADY_USED(400, "/auth/registration", "auth/email_already_used", R.string.linklib_registration_email_already_used),
        UNKNOWN_ON_REGISTER(500, "/auth/registration", "", R.string.linklib_registration_unknown_error),
        NOT_FOUND_ON_REGENERATE(404, "/auth/registration/regenerate", "not_found", R.string.linklib_registration_regenerate_notfound),
        UNKNOWN_ON_REGENERATE(500, "/auth/registration/regenerate", "", R.string.linklib_registration_regenerate_unknown_error),
        NOT_FOUND_ON_DELETE(404, "/auth/registration/delete", "not_found", R.string.linklib_registration_delete_notfound),
        UNKNOWN_ON_DELETE(500, "/auth/registration/delete", "", R.string.linklib_registration_delete_unknown_error),
        AUTHENTICATION_FAILED(400, "/auth/registration/restore", "auth/authentication_failed", R.string.linklib_registration_restore_authentication_failed),
        UNKNOWN_ON_RESTORE(500, "/auth/registration/restore", "", R.string.linklib_registration_restore_unknown_error),
        ;

        private int statusCode;
        private String path;
        private String errorContent;
        private int messageResId;

        RegistrationErrorType(int statusCode, String path, String errorContent, int messageResId) {
            this.statusCode = statusCode;
            this.path = path;
            this.errorContent = errorContent;
            this.messageResId = messageResId;
        }

        /**
         * A null response means there was no reply at all, so it maps to NETWORK_ERROR before the
         * call's URL is read.
         */
        public static<T> RegistrationErrorType fromResponse(Call<T> call, Response<T> response) {
            if (response == null) {
                return NETWORK_ERROR;
            }
            // The full URL is used here, so the types are matched by the path fragment it contains
            // rather than by equality.
            String path = call.request().url().toString();

            try {
                // If parsing throws, or the parsed error text is null so that equals throws,
                // control drops to the path fallback below.
                ErrorResponse errorResponse = ApiClient.parseError(response);
                // Types are tried in declaration order and the first match wins. Example: error
                // text not_found on a URL ending in /auth/registration/delete skips
                // NOT_FOUND_ON_REGENERATE, whose path the URL does not contain, and returns
                // NOT_FOUND_ON_DELETE.
                for (RegistrationErrorType type : values()) {
                    if (errorResponse.getErrorContent().equals(type.getErrorContent()) && path.contains(type.path)) {
                        return type;
                    }
                }
            } catch (Exception ex) {
                // unknown error, mapped by path below
            }

            // Reached when the server replied but no type matched: the unknown type of the
            // operation.
            if (path.contains("/auth/registration/restore")) {
                // The bare /auth/registration test comes last because every other path here
                // contains it, and placed first it would also claim restore, delete and regenerate
                // URLs.
                return UNKNOWN_ON_RESTORE;
            } else if (path.contains("/auth/registration/delete")) {
                return UNKNOWN_ON_DELETE;
            } else if (path.contains("/auth/registration/regenerate")) {
                return UNKNOWN_ON_REGENERATE;
            } else if (path.contains("/auth/registration")) {
                return UNKNOWN_ON_REGISTER;
            } else {
                // A URL outside all registration paths is reported as a network error.
                return NETWORK_ERROR;
            }
        }

        public String getErrorContent() {
            return errorContent;
        }

        /**
         * Resolves the string resource through the given Activity, so the text follows that
         * Activity's locale.
         */
        public String getMessage(Activity activity) {
            return activity.getString(messageResId);
        }
    }
}
