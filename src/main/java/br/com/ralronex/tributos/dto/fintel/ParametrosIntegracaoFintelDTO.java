/*
 * Holds the SOAP endpoint URL, SOAP URI, user and password settings for the Fintel integration,
 * exposed through Lombok-generated getters and setters.
 */
package br.com.ralronex.tributos.dto.fintel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ParametrosIntegracaoFintelDTO {

    private String soapEndPointUrl;
    private String soapUri;
    private String usuarioFintel;
    private String senhaFintel;
}
