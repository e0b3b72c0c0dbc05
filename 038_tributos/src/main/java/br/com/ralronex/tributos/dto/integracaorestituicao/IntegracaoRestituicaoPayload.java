/*
 * Holds one record as an outbox payload: numeric identifiers, two BigDecimal amounts, dates, text
 * fields and nested person and account payloads. Lombok generates the accessors and both
 * constructors, and getAggregateType returns one fixed type for every instance.
 */
package br.com.ralronex.tributos.dto.integracaorestituicao;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoRestituicaoPayload implements Payload, EntityEvent<Long> {

    public static final String AGGREGATE_TYPE = "TRIBUTOS_INTEGRACAO_RESTITUICAO";

    private Long id;
    private Long codigoDevolucao;
    private Long entidade;
    private Long exercicio;
    private String processoSei;
    private BigDecimal valorRestituicao;
    private BigDecimal valorCorrecao;
    private LocalDate dataCriacao;
    private IntegracaoRestituicaoPessoaPayload pessoaCredito;
    private Long contaContabil;
    private IntegracaoRestituicaoContaPayload contaContribuinte;
    private String usuario;
    private LocalDateTime dataPublicacao;
    private String tipoRestituicao;

    public String getAggregateType() {
        return AGGREGATE_TYPE;
    }
}
