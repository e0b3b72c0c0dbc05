/*
 * Wrapper for the CalcularBaixaResponse XML type, holding one calculo element of type
 * CalcularBaixaResponseData. XML names are case-sensitive, so this type is distinct from the
 * lowercase calcularBaixaResponse type that the data class binds.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CalcularBaixaResponse", propOrder = {"calculo"})
public class CalcularBaixaResponse {

    protected CalcularBaixaResponseData calculo;

    public CalcularBaixaResponseData getCalculo() {
        return calculo;
    }

    public void setCalculo(CalcularBaixaResponseData value) {
        this.calculo = value;
    }

}
