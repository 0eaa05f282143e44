/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.norlarel.app.ptwedding;

public class RegisterGuestActivity {

}
