package com.peldatia.core.upload.model;

import com.peldatia.core.transfer.library.model.ServerInfo;

/**
 * 서버 환경 정의
 * 1. release 환경 : 실제 상용 환경.
 *
 * 2. stage 환경 : 검증용 환경.
 *
 * 3. dev 환경 : 개발용 서버 환경
 *
 */
public final class ServerEnvironment {

    public static final ServerInfo releaseEnvironment;

    public static final ServerInfo stageEnvironment;

    public static final ServerInfo devEnvironment;

    static {

        // Release passes null for both extra fields while stage and dev pass values, so readers of
        // those fields must accept null.
        releaseEnvironment = new ServerInfo("RELEASE"  , null, null); // The Real Server
        stageEnvironment = new ServerInfo("STAGE"  , "-", "stage.media-host.example");//Test
        devEnvironment = new ServerInfo("DEV"  , "-", "dev.media-host.example");//Developer
    }
}
