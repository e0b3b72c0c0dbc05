/*
 * Names bank webhook event kinds; the only one is a paid PIX charge.
 */
package br.com.ralronex.tributos.domain;

public enum WebhookBancario {

    PIX_PAGO;

}
