/*
 * Holds an auth token and a visitor key as package-private fields.
 */
package com.draroza.zenfolio.moments.app.task;

class VisitorAuth {
    String authToken;
    String visitorKey;
}
