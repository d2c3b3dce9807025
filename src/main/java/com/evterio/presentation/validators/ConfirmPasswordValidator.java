package com.evterio.presentation.validators;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Validator that checks a password against its confirmation
 */
@FacesValidator("confirmPasswordValidator")
public class ConfirmPasswordValidator implements Validator {
	
	/**
	 * Validates the form's password. When both the password and its confirmation are given, checks that they match.
	 * 
	 * @param context The faces context of the request
	 * @param component The component representing the form
	 * @param value The password of the field to validate
	 * @throws ValidatorException if the password does not match the confirmation password
	 */
    @Override
    public void validate(FacesContext context, UIComponent component, Object value)  throws ValidatorException {
        String password = null;
        String confirmation = null;

        password = (String) value;
        // The confirmation is read from a component attribute, so the page must bind
        // "newPasswordConfirmation" on the validated field.
        confirmation = (String) component.getAttributes().get("newPasswordConfirmation");

        // An empty or missing password is accepted here; requiring a value is left to other
        // validation.
        if (password == null || password.equals("")) {
            return;
        }
        // An empty or missing confirmation also passes, so a mismatch is only reported when both
        // fields are filled.
        if (confirmation == null || confirmation.equals("")) {
            return;
        }

        if (!password.equals(confirmation)) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "Password does not match the confirm password", ""));
        }
    }
}
