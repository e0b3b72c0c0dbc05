/*
 * JAXB binding of the BAIXA_BOLETO request. Field access makes the marshaller read the protected
 * fields directly, so the upper-case accessors serve callers only, and propOrder fixes the XML
 * order to CODIGO_BENEFICIARIO and then NOSSO_NUMERO.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to write off (baixar) a registered boleto: the beneficiary code and the nosso número.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baixa_boleto_entrada_Type", propOrder = {"codigobeneficiario", "nossonumero"})
public class BaixaBoletoEntradaType {

    // required marks the element as mandatory in the schema, but plain marshalling does not check
    // it, so callers must set both values.
    @XmlElement(name = "CODIGO_BENEFICIARIO", required = true)
    protected Integer codigobeneficiario;

    @XmlElement(name = "NOSSO_NUMERO", required = true)
    protected Long nossonumero;

    public Integer getCODIGOBENEFICIARIO() {
        return codigobeneficiario;
    }

    public void setCODIGOBENEFICIARIO(Integer value) {
        this.codigobeneficiario = value;
    }

    public Long getNOSSONUMERO() {
        return nossonumero;
    }

    public void setNOSSONUMERO(Long value) {
        this.nossonumero = value;
    }
}
