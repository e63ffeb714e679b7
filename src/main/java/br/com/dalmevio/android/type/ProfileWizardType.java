/*
 * Four wizard modes with lowercase names, so valueOf matches only exact lowercase text such as
 * "creation".
 */
package br.com.dalmevio.android.type;

public enum ProfileWizardType {
    none, creation, recovery, recoveryCode
}
