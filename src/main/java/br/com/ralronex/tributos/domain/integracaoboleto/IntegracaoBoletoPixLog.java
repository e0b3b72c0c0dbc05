/*
 * JPA entity for table integracaoboletopixlog that logs one boleto or Pix integration call: its
 * type, slip id, request and response JSON, error text, txid, end-to-end code, HTTP method and
 * request URL. Every instance gets a creation timestamp, whichever constructor builds it.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpMethod;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "integracaoboletopixlog")
public class IntegracaoBoletoPixLog {

    @Id
    @EloSequence(sequenceName = "seq_integracaoboletopixlog")
    private Long id;

    /**
     * Stored by constant name, so reordering the enum keeps saved rows valid, but renaming a
     * constant does not.
     */
    @Enumerated(EnumType.STRING)
    private TipoIntegracaoBoletoPix tipo;

    @Column(name = "idbloqueto")
    private Long bloqueto;

    @NotNull
    @Column(name = "dataintegracao")
    private LocalDateTime dataIntegracao;

    @Column(name = "jsonrequest")
    private String jsonRequest;

    @Column(name = "jsonresponse")
    private String jsonResponse;

    @Column(name = "descricaoerro")
    private String descricaoErro;

    private String txid;

    @Column(name = "codigo_e2e")
    private String codigoE2E;

    @Column(name = "http_method")
    private HttpMethod httpMethod;

    @Column(name = "url_request")
    private String urlRequest;

    {
        // The instance initializer runs before either constructor's body, so the @NotNull
        // dataIntegracao is set even when only the no-argument constructor is used.
        this.dataIntegracao = LocalDateTime.now();
    }

    public IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix tipo) {
        this.tipo = tipo;
    }
}
