/*
 * Empty model class with no fields or behaviour of its own.
 */
package app.net.model;

public class Placeholder {

}
