/*
 * Groups the settings a service client needs: WSDL address, user and password, apresentante and
 * timeout.
 */
package br.com.ralronex.tributos.dto.cenprot;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CenprotMSConfigDTO {
    private String wsdlUrl;
    private String usuario;
    private String senha;
    private String apresentante;
    private Integer timeout;
}
