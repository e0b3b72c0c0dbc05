package br.com.ralronex.console.dto;

/**
 * Cloud provider the console's clients run on (property ralronex.cloud.provider).
 */
public enum CloudProvider {

    AWS,
    AZURE,
    GCP
}
