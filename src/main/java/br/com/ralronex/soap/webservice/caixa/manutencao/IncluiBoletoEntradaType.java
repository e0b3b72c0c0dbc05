/*
 * JAXB binding of the INCLUI_BOLETO request, written as CODIGO_BENEFICIARIO followed by TITULO.
 * Both elements are marked required in the schema, but marshalling does not enforce that.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to register (incluir) a boleto: the beneficiary code and the bill.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inclui_boleto_entrada_Type", propOrder = {"codigobeneficiario", "titulo"})
public class IncluiBoletoEntradaType {

    @XmlElement(name = "CODIGO_BENEFICIARIO", required = true)
    protected Integer codigobeneficiario;

    // Nested bill element; its contents come from TituloEntradaType.
    @XmlElement(name = "TITULO", required = true)
    protected TituloEntradaType titulo;

    public Integer getCODIGOBENEFICIARIO() {
        return codigobeneficiario;
    }

    public void setCODIGOBENEFICIARIO(Integer value) {
        this.codigobeneficiario = value;
    }

    public TituloEntradaType getTITULO() {
        return titulo;
    }

    public void setTITULO(TituloEntradaType value) {
        this.titulo = value;
    }
}
