/*
 * An empty package-private interface that declares no methods.
 */
package com.fenneno.util;

interface GetContacts1 {
}
