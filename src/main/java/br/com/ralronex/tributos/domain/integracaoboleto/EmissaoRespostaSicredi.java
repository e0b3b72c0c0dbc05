/*
 * JPA entity mapped to table tribsicrediemissaoresposta that holds one Sicredi emission response.
 * The slip number and slip year are Long values, and the rest of the response is plain text,
 * including the digitable line, barcode, raw response, txid and QR code.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribsicrediemissaoresposta")
public class EmissaoRespostaSicredi {

    @Id
    @EloSequence(sequenceName = "s05idsicrediemissaoresposta")
    @Column(name = "idsicrediemissaoresposta")
    private Long id;

    @Column(name = "bloqueto")
    private Long bloqueto;

    @Column(name = "exerciciobloqueto")
    private Long exercicioBloqueto;

    @Column(name = "linhadigitavel")
    private String linhaDigitavel;

    @Column(name = "nomebeneficiario")
    private String nomeBeneficiario;

    /**
     * The document date and amount stay as unparsed strings, so nothing here checks their format.
     */
    @Column(name = "datadocumento")
    private String dataDocumento;

    @Column(name = "seunumero")
    private String seuNumero;

    @Column(name = "nossonumero")
    private String nossoNumero;

    @Column(name = "nossonumero_retornado")
    private String nossoNumeroRetornado;

    @Column(name = "valordocumento")
    private String valorDocumento;

    @Column(name = "nomepagador")
    private String nomePagador;

    @Column(name = "codigobarra")
    private String codigoBarra;

    @Column(name = "response")
    private String response;

    @Column(name = "txid")
    private String txid;

    @Column(name = "qrCode")
    private String qrCode;
}
