/*
 * Assigns the repository into LoginActivity's package-private field for injection code.
 */
package com.peldatia.bandpix.features.login;

import com.peldatia.bandpix.data.BandPixRepository;

public final class LoginActivityInjector {

    public static void injectRepository(LoginActivity injectTarget, BandPixRepository repository) {
        injectTarget.authRepository = repository;
    }
}
