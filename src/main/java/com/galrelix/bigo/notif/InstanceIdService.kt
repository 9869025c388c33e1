/*
 * Subclasses FirebaseInstanceIdService with an empty body, adding no behaviour of its own.
 */
package com.galrelix.bigo.notif

import com.google.firebase.iid.FirebaseInstanceIdService

class InstanceIdService : FirebaseInstanceIdService() {
}
