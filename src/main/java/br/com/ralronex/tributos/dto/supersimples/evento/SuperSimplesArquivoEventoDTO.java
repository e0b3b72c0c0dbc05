/*
 * Flat view of an imported Super Simples event file: its id, name, import date, user and
 * situation. The static from factory copies those five values from a SuperSimplesArquivoEvento
 * through its getters.
 */
package br.com.ralronex.tributos.dto.supersimples.evento;

import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;
import br.com.ralronex.tributos.enums.supersimples.evento.SituacaoSuperSimplesArquivoEvento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SuperSimplesArquivoEventoDTO {

    private Long id;
    private String nomeArquivo;
    private LocalDate dataImportacao;
    private String usuario;
    private SituacaoSuperSimplesArquivoEvento situacao;

    /**
     * A null argument throws NullPointerException at the first getter call, and the situation enum
     * value is passed through unchanged.
     */
    public static SuperSimplesArquivoEventoDTO from(SuperSimplesArquivoEvento arquivoEvento) {
        SuperSimplesArquivoEventoDTO dto = new SuperSimplesArquivoEventoDTO();
        dto.setId(arquivoEvento.getId());
        dto.setNomeArquivo(arquivoEvento.getNomeArquivo());
        dto.setDataImportacao(arquivoEvento.getDataImportacao());
        dto.setUsuario(arquivoEvento.getUsuario());
        dto.setSituacao(arquivoEvento.getSituacao());
        return dto;
    }
}
