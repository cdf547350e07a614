/*
 * Unchecked exception carrying no message; callers need not declare it.
 */
package com.valrerix.enginestable.Core.Components.ProjectController;

public class NullProjectException extends RuntimeException{
}
