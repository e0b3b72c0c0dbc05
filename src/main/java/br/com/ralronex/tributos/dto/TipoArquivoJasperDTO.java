/*
 * Flattens one TipoArquivoJasper constant into a plain object for listing. from copies the
 * constant's name as tipo, plus the description and internal name read from the enum.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.TipoArquivoJasper;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One Jasper report type offered for upload: its constant, description and internal name.
 */
@Data
@NoArgsConstructor
public class TipoArquivoJasperDTO {

    private String tipo;

    private String descricao;

    private String nomeInterno;

    public static TipoArquivoJasperDTO from(TipoArquivoJasper tipoArquivoJasper) {
        TipoArquivoJasperDTO dto = new TipoArquivoJasperDTO();
        // tipo keeps the exact constant name, so TipoArquivoJasper.valueOf(tipo) recovers the
        // constant.
        dto.setTipo(tipoArquivoJasper.name());
        dto.setDescricao(tipoArquivoJasper.getDescricao());
        dto.setNomeInterno(tipoArquivoJasper.getNomeInterno());
        return dto;
    }

}
