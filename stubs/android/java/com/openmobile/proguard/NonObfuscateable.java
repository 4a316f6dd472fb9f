// Stands in for com.openmobile.proguard.NonObfuscateable from the SDK vendor's build tooling (not on
// Maven Central): a marker interface that the vendor's ProGuard rules keep unrenamed, put on the
// classes Gson reads and writes by field name.
package com.openmobile.proguard;

/**
 * Marks a class whose names must survive obfuscation (JSON-mapped by field name).
 */
public interface NonObfuscateable
{
}
