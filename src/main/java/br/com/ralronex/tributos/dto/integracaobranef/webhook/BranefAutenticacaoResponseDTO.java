/*
 * Holds a token and its expiracao as plain strings, with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefAutenticacaoResponseDTO {
    private String token;
    private String expiracao;
}
