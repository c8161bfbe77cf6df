package com.fenneno.util;

// Only its simple name is used, as FennenoServer's log tag.
public class HttpHandler {
}
