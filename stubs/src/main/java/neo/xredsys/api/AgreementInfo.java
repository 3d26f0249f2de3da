/*
 * Stand-in for the content engine's agreement that restricted content requires.
 */
package neo.xredsys.api;

public interface AgreementInfo extends IOObject {
}
