package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * A CRA confirmation file: the file name and, per comarca, the header, the confirmed transactions and the trailer.
 */
@Data
@XmlRootElement(name = "confirmacao")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraConfirmacaoDTO {

    @XmlElement(name = "nome_arquivo")
    private String nomeArquivo;

    @XmlElement(name = "comarca")
    private List<CraComarcaConfirmacaoRetornoDTO> comarcas;

}
