package br.com.ralronex.tributos.dto.integracao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * One activity of an integration company payload. The CNAE is sent as received (e.g. "6201-5/01");
 * the mapper strips punctuation for the lookup.
 */
@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobiliarioIntegracaoAtividadeDTO {
    private String cnae;
    private Boolean atividadePrincipal;
    /** Null means the activity is carried out at the address. */
    private Boolean exerceNoEndereco;
}
