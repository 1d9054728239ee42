/*
 * Gives lazy, one-time access to a shared RegistrationCore. The core is built from the auth
 * singleton, a registration API client and a new Dialogs instance on the first call, and every
 * later call gets that same object.
 */
package com.norlanex.link.registration;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.registration.api.RegistrationApiFactory;
import com.norlanex.link.registration.core.RegistrationCore;
import com.norlanex.link.registration.ui.Dialogs;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Registration Module class for Aiming Link
 *
 */
public class AimingLinkRegistration implements AimingLinkRegistrationErrors {
    /**
     * Stays null until the first call, and afterwards holds the shared core, so later calls skip
     * the lock.
     */
    private static final AtomicReference<Object>   INSTANCE_HOLDER = new AtomicReference<>();

    /**
     * Get an instance for AimingLinkRegistration
     *
     * @return The class instance
     */
    public static RegistrationCore getInstance() {
        // This uses double-checked locking. The read without the lock serves the common case, and
        // the second read under the lock stops two threads that both saw null from each building a
        // core.
        Object oldInstance = INSTANCE_HOLDER.get();
        if (oldInstance == null) {
            synchronized (INSTANCE_HOLDER) {
                oldInstance = INSTANCE_HOLDER.get();
                if (oldInstance == null) {
                    final Object newInstance = new RegistrationCore(
                                                           AimingLinkAuth.getInstance(),
                                                           RegistrationApiFactory.create(),
                                                           new Dialogs()
                    );
                    INSTANCE_HOLDER.set((oldInstance = (newInstance != null) ? newInstance : INSTANCE_HOLDER));
                }
            }
        }

        // A stored value equal to the holder itself is read as having no instance and comes back
        // as null.
        return (RegistrationCore) ((oldInstance != INSTANCE_HOLDER) ? oldInstance : null);
    }
}
