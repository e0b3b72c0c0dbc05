/*
 * Maps one preferential-debtor record from a Spring Batch FieldSet into this DTO and then into a
 * PgfnDadosDevedorPreferencial entity, and maps it back with from. Its shape matches the
 * original-debtor DTO, but it reads the DEVEDOR_PREFERENCIAL columns.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorPreferencial;
import br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum;
import br.com.ralronex.tributos.util.FileUtils;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.batch.item.file.transform.FieldSet;

/**
 * The no-argument constructor from Lombok is what from uses, since declaring the FieldSet
 * constructor removes the implicit default.
 */
@Data
@NoArgsConstructor
public class PgfnDadosDevedorPreferencialDTO {

    private Long unidadeJurisdicao;
    private String nome;
    private String cnpj;
    private String cnae;
    private LocalDate dataFalencia;
    /**
     * These two fields have no file column, so a DTO built from a FieldSet carries null here until
     * a setter or from assigns them.
     */
    private Long tipoCadastro;
    private Long cadastroGeral;

    /**
     * Column names come from CampoArquivoPgfnEnum and must match the names the line tokenizer
     * assigns, or readString throws. The jurisdiction unit and the bankruptcy date are converted
     * by FileUtils, and the date uses the eight-digit yyyyMMdd layout.
     */
    public PgfnDadosDevedorPreferencialDTO(FieldSet fieldSet) {
        this.unidadeJurisdicao = FileUtils.tryParseLongOrNull(fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_PREFERENCIAL_UA_JURISDICAO.getNome()));
        this.nome = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_PREFERENCIAL_NOME.getNome());
        this.cnpj = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_PREFERENCIAL_CNPJ.getNome());
        this.cnae = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_PREFERENCIAL_CNAE.getNome());
        this.dataFalencia = FileUtils.tryParseLocalDateOrNull(fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_PREFERENCIAL_DATA_FALENCIA.getNome()), "yyyyMMdd");
    }

    public PgfnDadosDevedorPreferencial toEntity() {
        PgfnDadosDevedorPreferencial pgfnDadosDevedorPreferencial = new PgfnDadosDevedorPreferencial();
        pgfnDadosDevedorPreferencial.setUnidadeJurisdicao(unidadeJurisdicao);
        pgfnDadosDevedorPreferencial.setNome(nome);
        pgfnDadosDevedorPreferencial.setCnpj(cnpj);
        pgfnDadosDevedorPreferencial.setCnae(cnae);
        pgfnDadosDevedorPreferencial.setDataFalencia(dataFalencia);
        pgfnDadosDevedorPreferencial.setTipoCadastro(tipoCadastro);
        pgfnDadosDevedorPreferencial.setCadastroGeral(cadastroGeral);
        return pgfnDadosDevedorPreferencial;
    }

    /**
     * Builds a new DTO by copying every entity field, including tipoCadastro and cadastroGeral.
     */
    public static PgfnDadosDevedorPreferencialDTO from(PgfnDadosDevedorPreferencial pgfnDadosDevedorPreferencial) {
        var dto = new PgfnDadosDevedorPreferencialDTO();
        dto.setUnidadeJurisdicao(pgfnDadosDevedorPreferencial.getUnidadeJurisdicao());
        dto.setNome(pgfnDadosDevedorPreferencial.getNome());
        dto.setCnpj(pgfnDadosDevedorPreferencial.getCnpj());
        dto.setCnae(pgfnDadosDevedorPreferencial.getCnae());
        dto.setDataFalencia(pgfnDadosDevedorPreferencial.getDataFalencia());
        dto.setTipoCadastro(pgfnDadosDevedorPreferencial.getTipoCadastro());
        dto.setCadastroGeral(pgfnDadosDevedorPreferencial.getCadastroGeral());
        return dto;
    }
}
