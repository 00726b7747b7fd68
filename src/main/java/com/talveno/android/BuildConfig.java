/*
 * Build settings. A real Android build generates this class; this build has no generator, so the
 * settings live here. Keys of third-party services are left empty: none are in the project, and
 * with an empty key those SDKs stay idle.
 */
package com.talveno.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talveno.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 311;
  public static final String VERSION_NAME = "3.11.0";
  public static final String PERX_ENVIRONMENT = "local";
  // Base URL of the API (scheme, host, port). The real hosts are not in the project: every region
  // points at a backend on this machine. The per-region host (CountryRegion.baseUrl) is taken from
  // this URL.
  public static final String API_BASE_URL = "http://localhost:8089/";
  // Host of the social SDK's backend (API and files), on this machine like the API.
  public static final String SOCIAL_API_URL = "http://localhost:8090/";
  // Answers the caller's public IP address as plain text (AddressRepositoryImpl); on this machine, the API stand-in.
  public static final String PUBLIC_IP_LOOKUP_URL = "http://localhost:8089/ip";
  // API key of the social SDK (CountryRegion.amityKey).
  public static final String AMITY_API_KEY = "";
  public static final String AMPLITUDE_API_KEY = "";
  // Support chat: no workspace is in the project. The SDK is started with these local names (in the
  // shape it checks) so that its client exists; it reaches no server.
  public static final String INTERCOM_API_KEY = "android_sdk-local-workspace-without-a-server-0000000";
  public static final String INTERCOM_APP_ID = "local";
  public static final String DATADOG_CLIENT_TOKEN = "";

  private BuildConfig() {
  }
}
