/*
 * Holds one patrimonial integration record for passing between layers: movement date, situation,
 * total value, the request and reversal timestamps each paired with a user CPF/CNPJ, and an error
 * message. Lombok generates the getters, setters, no-arg constructor, toString, equals and
 * hashCode. The nine-argument constructor copies each parameter unchanged into the field of the
 * same name.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash cover every field and all of them have setters, so changing any field of an
 * instance already stored in a hash-based set or map changes its hash and can make it unfindable.
 */
@ToString
@EqualsAndHashCode
@Getter
@Setter
@NoArgsConstructor
public class IntegracaoPatrimonialDTO {
    
    private Long id;
    private LocalDate dataMovimento;
    private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;
    private BigDecimal valorTotal;
    private LocalDateTime dataSolicitacaoIntegracao;
    private String usuarioCpfCnpjIntegracao;
    private LocalDateTime dataEstornoIntegracao;
    private String usuarioCpfCnpjEstornoIntegracao;
    private String mensagemErro;
    
    public IntegracaoPatrimonialDTO(final Long id, final LocalDate dataMovimento,
                                    final SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial,
                                    final BigDecimal valorTotal,
                                    final LocalDateTime dataSolicitacaoIntegracao,
                                    final String usuarioCpfCnpjIntegracao,
                                    final LocalDateTime dataEstornoIntegracao,
                                    final String usuarioCpfCnpjEstornoIntegracao,
                                    final String mensagemErro) {
        
        this.id = id;
        this.dataMovimento = dataMovimento;
        this.situacaoIntegracaoPatrimonial = situacaoIntegracaoPatrimonial;
        this.valorTotal = valorTotal;
        this.dataSolicitacaoIntegracao = dataSolicitacaoIntegracao;
        this.usuarioCpfCnpjIntegracao = usuarioCpfCnpjIntegracao;
        this.dataEstornoIntegracao = dataEstornoIntegracao;
        this.usuarioCpfCnpjEstornoIntegracao = usuarioCpfCnpjEstornoIntegracao;
        this.mensagemErro = mensagemErro;
    }
    
}
