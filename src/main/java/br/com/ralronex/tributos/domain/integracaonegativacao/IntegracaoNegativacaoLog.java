/*
 * JPA entity holding one logged exchange with an external negativação integration, mapped to table
 * INTEGRACAONEGATIVACAOLOG. Each row stores the request and response JSON, the target URL, any
 * error text, send and return timestamps, and the integration type and company. Lombok generates
 * all accessors; getId is written out to satisfy EloEntity.
 */
package br.com.ralronex.tributos.domain.integracaonegativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@ToString
@EqualsAndHashCode
@Table(name = "INTEGRACAONEGATIVACAOLOG")
public class IntegracaoNegativacaoLog implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "SEQ_INTEGRACAONEGATIVACAOLOG")
    private Long id;

    /**
     * A plain numeric reference with no JPA association, so no related entity is loaded or checked
     * here.
     */
    private Long negativacao;

    @Column(name = "jsonrequest")
    private String jsonRequest;

    @Column(name = "jsonresponse")
    private String jsonResponse;

    @Column(name = "descricaoerro")
    private String descricaoErro;

    @NotNull
    @Column(name = "dataenvio")
    private LocalDateTime dataEnvio = LocalDateTime.now();

    @Column(name = "dataretorno")
    private LocalDateTime dataRetorno;

    @Column(name = "url_request")
    private String urlRequest;

    /**
     * Stored by constant name, so renaming an enum constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private TipoIntegracaoNegativacao tipo;

    @Enumerated(EnumType.STRING)
    private EmpresaNegativacao empresa;

    @Override
    public Long getId() {
        return id;
    }
}
