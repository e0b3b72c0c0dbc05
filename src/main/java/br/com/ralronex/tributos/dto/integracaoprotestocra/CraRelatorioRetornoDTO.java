/*
 * Maps the relatorio reply to a shipment, which carries either a file name and comarca list on
 * success or a code and occurrence on error.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "relatorio")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRelatorioRetornoDTO {

    //Exito
    @XmlElement(name = "nome_arquivo")
    private String nomeArquivo;

    //Erro
    @XmlElement
    private String codigo;

    @XmlElement
    private String ocorrencia;

    //Exito
    @XmlElement(name = "comarca")
    private List<CraComarcaRetornoDTO> comarcas;

    /**
     * True only when comarcas is null and both codigo and ocorrencia are set; a reply that has
     * comarca entries gives false even if a code is present.
     */
    public boolean isEnvioComErro() {
        return Objects.isNull(comarcas) && Objects.nonNull(codigo) && Objects.nonNull(ocorrencia);
    }
}
