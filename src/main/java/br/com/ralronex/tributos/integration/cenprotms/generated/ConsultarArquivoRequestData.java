/*
 * Describes one arquivo entry of the consultarArquivoRequest XML type as tipoArquivo, dataArquivo
 * and baixado, bound by field and written in that element order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarArquivoRequest", propOrder = {
    "tipoArquivo",
    "dataArquivo",
    "baixado"
})
public class ConsultarArquivoRequestData {

    // @XmlSchemaType maps the TipoArquivo value to an XML string; required is schema metadata
    // only, and this class does not check for null.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected TipoArquivo tipoArquivo;
    // dataArquivo is a plain String, so its format is not checked here.
    @XmlElement(required = true)
    protected String dataArquivo;
    // Has no required flag, so it may be left null; it is a TipoEscolha here, while
    // ConsultarArquivoResponseData uses a Boolean for the element of the same name.
    @XmlSchemaType(name = "string")
    protected TipoEscolha baixado;

    public TipoArquivo getTipoArquivo() {
        return tipoArquivo;
    }

    public void setTipoArquivo(TipoArquivo value) {
        this.tipoArquivo = value;
    }

    public String getDataArquivo() {
        return dataArquivo;
    }

    public void setDataArquivo(String value) {
        this.dataArquivo = value;
    }

    public TipoEscolha getBaixado() {
        return baixado;
    }

    public void setBaixado(TipoEscolha value) {
        this.baixado = value;
    }

}
