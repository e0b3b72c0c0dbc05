/*
 * Converts an ArquivoJasper into a small serializable view holding its id and its file type's
 * description, and returns null when the source is null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ArquivoJasper;

import java.io.Serializable;
import java.util.Optional;

import lombok.Data;

@Data
public class ArquivoJasperSalvoDTO implements Serializable {

    private Long id;
    private String tipoArquivoJasper;

    public static ArquivoJasperSalvoDTO from(final ArquivoJasper arquivoJasper) {
        return Optional.ofNullable(arquivoJasper)
                .map(jasper -> {
                    ArquivoJasperSalvoDTO arquivoSalvo = new ArquivoJasperSalvoDTO();
                    arquivoSalvo.setId(arquivoJasper.getId());
                    // The description is read through the type object, so the source must have its
                    // type set.
                    arquivoSalvo.setTipoArquivoJasper(arquivoJasper.getTipoArquivoJasper().getDescricao());
                    return arquivoSalvo;
                }).orElse(null);
    }

}
