/*
 * An unchecked exception with an optional message, so no throws clause is needed.
 */
package com.solnevex.wccomic.ui.base;

@SuppressWarnings("serial")
public class UiException  extends RuntimeException{
    public UiException(){}
    public UiException(String message){
        super(message);
    }
}
