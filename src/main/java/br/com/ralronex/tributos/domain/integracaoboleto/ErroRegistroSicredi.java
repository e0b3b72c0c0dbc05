/*
 * JPA entity for table tribsicredierroregistro that records one Sicredi error: code, message,
 * parameter, raw response body, HTTP status, transaction key and nossoNumero. Lombok supplies only
 * the getters, and each setter is written by hand, so setMensagem can shorten the message while
 * the other setters assign their value as given.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

import org.apache.commons.lang.StringUtils;

/**
 * With no Lombok equals or hashCode, instances compare by object identity.
 */
@Getter
@Entity
@Table(name = "tribsicredierroregistro")
public class ErroRegistroSicredi {

    @Id
    @EloSequence(sequenceName = "s05idsicredierroregistro")
    @Column(name = "idsicredierroregistro")
    private Long id;

    @Column(name = "chavetransacao")
    private String chaveTransacao;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "mensagem")
    private String mensagem;

    @Column(name = "parametro")
    private String parametro;

    @Column(name = "responsebody")
    private String responseBody;

    @Column(name = "nossonumero")
    private String nossoNumero;

    /**
     * Integer rather than int, so the HTTP status can be left null.
     */
    @Column(name = "codigohttp")
    private Integer codigoHttp;

    // Column holds at most 200 characters
    public void setMensagem(String mensagem) {
        // abbreviate returns null for null and leaves text of up to 200 characters unchanged; a
        // 250-character message becomes its first 197 characters plus three dots, 200 in total.
        this.mensagem = StringUtils.abbreviate(mensagem, 200);
    }

    public void setChaveTransacao(String chaveTransacao) {
        this.chaveTransacao = chaveTransacao;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public void setCodigoHttp(Integer codigoHttp) {
        this.codigoHttp = codigoHttp;
    }
}
