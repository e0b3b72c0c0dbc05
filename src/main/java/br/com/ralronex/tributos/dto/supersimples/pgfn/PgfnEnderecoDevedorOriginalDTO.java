/*
 * Carries one debtor address, taken from a flat-file record, between the batch reader and the
 * PgfnEnderecoDevedorOriginal entity. The FieldSet constructor reads nine named columns, turns the
 * two code columns into Long values and passes the number through
 * StringUtils.removerZerosEsquerda. toEntity and from then copy the same nine values across with
 * no further conversion.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import static br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum.*;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorOriginal;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.StringUtils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.batch.item.file.transform.FieldSet;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class PgfnEnderecoDevedorOriginalDTO {

    /**
     * tipoLogradouro and codigoMunicipio are boxed so they can hold null, which
     * FileUtils.tryParseLongOrNull may return; the other seven fields keep the text as read.
     */
    private Long tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private Long codigoMunicipio;
    private String municipio;
    private String uf;
    private String cep;

    /**
     * Each column is looked up by the name its CampoArquivoPgfnEnum constant returns from getNome,
     * so the FieldSet must have been tokenized with those names, and the position of a column in
     * the line does not matter here.
     */
    public PgfnEnderecoDevedorOriginalDTO(FieldSet fieldSet) {
        this.tipoLogradouro = FileUtils.tryParseLongOrNull(fieldSet.readString(DEVEDOR_ORIGINAL_TIPO_LOGRADOURO.getNome()));
        this.logradouro = fieldSet.readString(DEVEDOR_ORIGINAL_LOGRADOURO.getNome());
        // Only numero is altered on the way in, so whatever removerZerosEsquerda changes is stored
        // changed and cannot be recovered later through from.
        this.numero = StringUtils.removerZerosEsquerda(fieldSet.readString(DEVEDOR_ORIGINAL_NUMERO.getNome()));
        this.complemento = fieldSet.readString(DEVEDOR_ORIGINAL_COMPLEMENTO.getNome());
        this.bairro = fieldSet.readString(DEVEDOR_ORIGINAL_BAIRRO.getNome());
        this.codigoMunicipio = FileUtils.tryParseLongOrNull(fieldSet.readString(DEVEDOR_ORIGINAL_CODIGO_MUNICIPIO.getNome()));
        this.municipio = fieldSet.readString(DEVEDOR_ORIGINAL_MUNICIPIO.getNome());
        this.uf = fieldSet.readString(DEVEDOR_ORIGINAL_UF.getNome());
        this.cep = fieldSet.readString(DEVEDOR_ORIGINAL_CEP.getNome());
    }

    /**
     * Builds a new entity on every call; a later setter call on this DTO does not reach an entity
     * already returned.
     */
    public PgfnEnderecoDevedorOriginal toEntity() {
        PgfnEnderecoDevedorOriginal pgfnEnderecoDevedorOriginal = new PgfnEnderecoDevedorOriginal();
        pgfnEnderecoDevedorOriginal.setTipoLogradouro(tipoLogradouro);
        pgfnEnderecoDevedorOriginal.setLogradouro(logradouro);
        pgfnEnderecoDevedorOriginal.setNumero(numero);
        pgfnEnderecoDevedorOriginal.setComplemento(complemento);
        pgfnEnderecoDevedorOriginal.setBairro(bairro);
        pgfnEnderecoDevedorOriginal.setCodigoMunicipio(codigoMunicipio);
        pgfnEnderecoDevedorOriginal.setMunicipio(municipio);
        pgfnEnderecoDevedorOriginal.setUf(uf);
        pgfnEnderecoDevedorOriginal.setCep(cep);

        return pgfnEnderecoDevedorOriginal;
    }

    /**
     * Reverses toEntity field by field with no parsing or zero-stripping; a null argument throws
     * NullPointerException at the first getter.
     */
    public static PgfnEnderecoDevedorOriginalDTO from(PgfnEnderecoDevedorOriginal pgfnEnderecoDevedorOriginal) {
        PgfnEnderecoDevedorOriginalDTO dto = new PgfnEnderecoDevedorOriginalDTO();
        dto.setTipoLogradouro(pgfnEnderecoDevedorOriginal.getTipoLogradouro());
        dto.setLogradouro(pgfnEnderecoDevedorOriginal.getLogradouro());
        dto.setNumero(pgfnEnderecoDevedorOriginal.getNumero());
        dto.setComplemento(pgfnEnderecoDevedorOriginal.getComplemento());
        dto.setBairro(pgfnEnderecoDevedorOriginal.getBairro());
        dto.setCodigoMunicipio(pgfnEnderecoDevedorOriginal.getCodigoMunicipio());
        dto.setMunicipio(pgfnEnderecoDevedorOriginal.getMunicipio());
        dto.setUf(pgfnEnderecoDevedorOriginal.getUf());
        dto.setCep(pgfnEnderecoDevedorOriginal.getCep());

        return dto;
    }
}
