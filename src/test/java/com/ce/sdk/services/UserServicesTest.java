package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;
import com.ce.sdk.services.user.VerifyAccessCodeListener;

import org.junit.Test;

public class UserServicesTest extends SdkServiceTestSupport {

    @Test
    public void signUpAndAccessCodeReachTheBackend() throws Exception {
        UserSignUpService service = bind(UserSignUpService.class);
        service.setUserSignUpListener(listener(UserSignUpListener.class));
        service.signUp(new SignUpRequest("Sam", "New", "sam@example.com", "EN", "THROUGH_AN_ANDROID", "MALE",
                "1990-1-1", "Secret1", null, null));
        assertEquals(true, this.<SignUpResponse>answer("onSignUpSuccess").isVerified());
        service.signUp(new SignUpRequest("Sam", "New", USER, "EN", null, null, null, "Secret1", null, null));
        assertError("onSignUpError", "USER_ALREADY_EXISTS");

        service.setVerifyAccessCodeListener(listener(VerifyAccessCodeListener.class));
        service.verifyAccessCode("STAFF");
        assertEquals(true, this.<VerifyAccessCodeResponse>answer("onVerifyAccessCodeSuccess").isVerified());
        service.verifyAccessCode("NOSUCHCODE");
        assertError("onVerifyAccessCodeError", "USER_ACCESS_CODE_NOT_FOUND");
    }

    @Test
    public void userDetailsAreReadAndSaved() throws Exception {
        UserManagementService service = bind(UserManagementService.class);
        service.setUserManagementListener(listener(UserManagementListener.class));
        service.getUserAccountDetails();
        assertError("onGetUserDetailsError", "unauthorized");

        signIn();
        UpdateUserDetailsRequest request = new UpdateUserDetailsRequest();
        request.setFirstName("Dora");
        service.updateUserAccountDetails(request);
        assertEquals(200, this.<UpdateUserDetailsResponse>answer("onUpdateUserDetailsSuccess").getStatusCode());
        service.getUserAccountDetails();
        assertEquals("Dora", this.<UserDetailsResponse>answer("onGetUserDetailsSuccess").getFirstName());
    }

    @Test
    public void passwordChangeTellsAWrongCurrentPassword() throws Exception {
        signIn();
        UpdatePasswordService service = bind(UpdatePasswordService.class);
        service.setUpdatePasswordListener(listener(UpdatePasswordListener.class));
        service.updatePassword(new UpdatePasswordRequest("wrong", "Secret2"));
        assertError("onUpdatePasswordServiceError", "INVALID_CURRENT_PASSWORD");
        service.updatePassword(new UpdatePasswordRequest(PASSWORD, "Secret2"));
        assertEquals(200, this.<UpdateUserDetailsResponse>answer("onUpdatePasswordServiceSuccess").getStatusCode());
    }

    @Test
    public void aMissingListenerThrows1002() {
        UpdatePasswordService service = bind(UpdatePasswordService.class);
        IncentivioException e = assertThrows(IncentivioException.class,
                () -> service.updatePassword(new UpdatePasswordRequest(PASSWORD, "Secret2")));
        assertEquals(1002, e.getStatusCode());
    }
}
