package br.com.ralronex.tributos.dto.integracao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Business address of an integration company payload. Cidade, bairro and logradouro are sent as
 * their idUnico; the CEP may carry punctuation ("87000-000").
 */
@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobiliarioIntegracaoEnderecoDTO {
    private String cep;
    private String numero;
    private String complemento;
    private Long idCidade;
    private Long idBairro;
    private Long idLogradouro;
}
