/*
 * Carries the fields of one consultarArquivoResponse item, which JAXB reads and writes through the
 * fields in the propOrder sequence. Its XML type name differs from that of
 * ConsultarArquivoResponse only in the case of the first letter, and since XML names are
 * case-sensitive the two are distinct types.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarArquivoResponse", propOrder = {
    "codigoApresentante",
    "tipoArquivo",
    "dataArquivo",
    "nomeArquivo",
    "baixado",
    "arquivo",
    "resposta"
})
public class ConsultarArquivoResponseData {

    protected String codigoApresentante;
    // Mapped to an XML string, the same way as in ConsultarArquivoRequestData.
    @XmlSchemaType(name = "string")
    protected TipoArquivo tipoArquivo;
    protected String dataArquivo;
    protected String nomeArquivo;
    // A Boolean wrapper, so it is null when the element is absent; unboxing it without a check
    // throws NullPointerException.
    protected Boolean baixado;
    // The arquivo content arrives as a single String, and this class does no decoding of it.
    protected String arquivo;
    protected StatusResponse resposta;

    public String getCodigoApresentante() {
        return codigoApresentante;
    }

    public void setCodigoApresentante(String value) {
        this.codigoApresentante = value;
    }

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

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String value) {
        this.nomeArquivo = value;
    }

    public Boolean isBaixado() {
        return baixado;
    }

    public void setBaixado(Boolean value) {
        this.baixado = value;
    }

    public String getArquivo() {
        return arquivo;
    }

    public void setArquivo(String value) {
        this.arquivo = value;
    }

    public StatusResponse getResposta() {
        return resposta;
    }

    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
