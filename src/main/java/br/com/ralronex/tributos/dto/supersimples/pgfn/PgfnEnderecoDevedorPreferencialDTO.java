/*
 * Moves the preferred debtor address between a parsed flat-file record and the
 * PgfnEnderecoDevedorPreferencial entity. The FieldSet constructor reads the DEVEDOR_PREFERENCIAL_
 * columns, parses the street-type and municipality codes into Long and cleans the number with
 * StringUtils.removerZerosEsquerda. toEntity and from copy the nine values straight across in
 * either direction.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import static br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum.*;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorPreferencial;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.StringUtils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.batch.item.file.transform.FieldSet;

/**
 * Lombok's equals and hashCode compare all nine fields, so two DTOs built from the same record are
 * equal; the no-arg constructor exists for from, which fills fields afterwards through the
 * setters.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class PgfnEnderecoDevedorPreferencialDTO {

    /**
     * Boxed Long lets a missing or unparsable code be kept as null instead of a forced zero.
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
     * Reads by column name, not index; each name comes from getNome on the matching enum constant,
     * and it must be among the names the tokenizer assigned.
     */
    public PgfnEnderecoDevedorPreferencialDTO(FieldSet fieldSet) {
        this.tipoLogradouro = FileUtils.tryParseLongOrNull(fieldSet.readString(DEVEDOR_PREFERENCIAL_TIPO_LOGRADOURO.getNome()));
        this.logradouro = fieldSet.readString(DEVEDOR_PREFERENCIAL_LOGRADOURO.getNome());
        this.numero = StringUtils.removerZerosEsquerda(fieldSet.readString(DEVEDOR_PREFERENCIAL_NUMERO.getNome()));
        this.complemento = fieldSet.readString(DEVEDOR_PREFERENCIAL_COMPLEMENTO.getNome());
        this.bairro = fieldSet.readString(DEVEDOR_PREFERENCIAL_BAIRRO.getNome());
        // Parsed the same way as tipoLogradouro, so both codes follow one null rule.
        this.codigoMunicipio = FileUtils.tryParseLongOrNull(fieldSet.readString(DEVEDOR_PREFERENCIAL_CODIGO_MUNICIPIO.getNome()));
        this.municipio = fieldSet.readString(DEVEDOR_PREFERENCIAL_MUNICIPIO.getNome());
        this.uf = fieldSet.readString(DEVEDOR_PREFERENCIAL_UF.getNome());
        this.cep = fieldSet.readString(DEVEDOR_PREFERENCIAL_CEP.getNome());
    }
    /**
     * Returns a new entity each time and copies references only, so the entity and this DTO share
     * the same String instances.
     */
    public PgfnEnderecoDevedorPreferencial toEntity() {
        PgfnEnderecoDevedorPreferencial pgfnEnderecoDevedorPreferencial = new PgfnEnderecoDevedorPreferencial();
        pgfnEnderecoDevedorPreferencial.setTipoLogradouro(tipoLogradouro);
        pgfnEnderecoDevedorPreferencial.setLogradouro(logradouro);
        pgfnEnderecoDevedorPreferencial.setNumero(numero);
        pgfnEnderecoDevedorPreferencial.setComplemento(complemento);
        pgfnEnderecoDevedorPreferencial.setBairro(bairro);
        pgfnEnderecoDevedorPreferencial.setCodigoMunicipio(codigoMunicipio);
        pgfnEnderecoDevedorPreferencial.setMunicipio(municipio);
        pgfnEnderecoDevedorPreferencial.setUf(uf);
        pgfnEnderecoDevedorPreferencial.setCep(cep);

        return pgfnEnderecoDevedorPreferencial;
    }

    /**
     * Copies the stored values back unchanged; numero keeps the form it was saved in rather than
     * the raw file text.
     */
    public static PgfnEnderecoDevedorPreferencialDTO from(PgfnEnderecoDevedorPreferencial pgfnEnderecoDevedorPreferencial) {
        PgfnEnderecoDevedorPreferencialDTO dto = new PgfnEnderecoDevedorPreferencialDTO();
        dto.setTipoLogradouro(pgfnEnderecoDevedorPreferencial.getTipoLogradouro());
        dto.setLogradouro(pgfnEnderecoDevedorPreferencial.getLogradouro());
        dto.setNumero(pgfnEnderecoDevedorPreferencial.getNumero());
        dto.setComplemento(pgfnEnderecoDevedorPreferencial.getComplemento());
        dto.setBairro(pgfnEnderecoDevedorPreferencial.getBairro());
        dto.setCodigoMunicipio(pgfnEnderecoDevedorPreferencial.getCodigoMunicipio());
        dto.setMunicipio(pgfnEnderecoDevedorPreferencial.getMunicipio());
        dto.setUf(pgfnEnderecoDevedorPreferencial.getUf());
        dto.setCep(pgfnEnderecoDevedorPreferencial.getCep());

        return dto;
    }
}
