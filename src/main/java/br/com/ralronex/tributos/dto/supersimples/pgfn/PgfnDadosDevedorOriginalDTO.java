/*
 * Converts one original-debtor record between a Spring Batch FieldSet, this DTO and the
 * PgfnDadosDevedorOriginal entity. A file line goes through the FieldSet constructor and then
 * toEntity, while from maps an entity back into a DTO.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorOriginal;
import br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum;
import br.com.ralronex.tributos.util.FileUtils;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.batch.item.file.transform.FieldSet;

/**
 * Lombok supplies the accessors used by toEntity and from. The no-argument constructor is needed
 * because the explicit FieldSet constructor removes the implicit one that from calls.
 */
@Data
@NoArgsConstructor
public class PgfnDadosDevedorOriginalDTO {

    private Long unidadeJurisdicao;
    private String nome;
    private String cnpj;
    private String cnae;
    private LocalDate dataFalencia;
    /**
     * tipoCadastro and cadastroGeral are not read from the file, so after the FieldSet constructor
     * they stay null unless a setter fills them.
     */
    private Long tipoCadastro;
    private Long cadastroGeral;

    /**
     * Each column is looked up by its CampoArquivoPgfnEnum name, so the tokenizer must declare
     * those names, and Spring Batch throws if one is absent. The date uses the pattern yyyyMMdd:
     * eight digits with no separators.
     */
    public PgfnDadosDevedorOriginalDTO(FieldSet fieldSet) {
        this.unidadeJurisdicao = FileUtils.tryParseLongOrNull(fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_ORIGINAL_UA_JURISDICAO.getNome()));
        this.nome = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_ORIGINAL_NOME.getNome());
        this.cnpj = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_ORIGINAL_CNPJ.getNome());
        this.cnae = fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_ORIGINAL_CNAE.getNome());
        this.dataFalencia = FileUtils.tryParseLocalDateOrNull(fieldSet.readString(CampoArquivoPgfnEnum.DEVEDOR_ORIGINAL_DATA_FALENCIA.getNome()), "yyyyMMdd");
    }

    /**
     * Copies all seven fields unchanged, including the two that the file never sets.
     */
    public PgfnDadosDevedorOriginal toEntity() {
        PgfnDadosDevedorOriginal pgfnDadosDevedorOriginal = new PgfnDadosDevedorOriginal();
        pgfnDadosDevedorOriginal.setUnidadeJurisdicao(unidadeJurisdicao);
        pgfnDadosDevedorOriginal.setNome(nome);
        pgfnDadosDevedorOriginal.setCnpj(cnpj);
        pgfnDadosDevedorOriginal.setCnae(cnae);
        pgfnDadosDevedorOriginal.setDataFalencia(dataFalencia);
        pgfnDadosDevedorOriginal.setTipoCadastro(tipoCadastro);
        pgfnDadosDevedorOriginal.setCadastroGeral(cadastroGeral);
        return pgfnDadosDevedorOriginal;
    }

    public static PgfnDadosDevedorOriginalDTO from(PgfnDadosDevedorOriginal pgfnDadosDevedorOriginal) {
        var dto = new PgfnDadosDevedorOriginalDTO();
        dto.setUnidadeJurisdicao(pgfnDadosDevedorOriginal.getUnidadeJurisdicao());
        dto.setNome(pgfnDadosDevedorOriginal.getNome());
        dto.setCnpj(pgfnDadosDevedorOriginal.getCnpj());
        dto.setCnae(pgfnDadosDevedorOriginal.getCnae());
        dto.setDataFalencia(pgfnDadosDevedorOriginal.getDataFalencia());
        dto.setTipoCadastro(pgfnDadosDevedorOriginal.getTipoCadastro());
        dto.setCadastroGeral(pgfnDadosDevedorOriginal.getCadastroGeral());
        return dto;
    }
}
