/*
 * Builds the debtor payload for the Equifax negativação integration from a Negativacao, picking a
 * natural-person or legal-entity mapping from the person's TipoPessoa. Both mappings read the main
 * address and contact through the NegativacaoUtils helpers and attach the debt built by
 * DividaEquifaxDTO.from. Only the natural-person path also reads the UnicoPessoa record for
 * personal data. Jackson then serializes the result and drops every null field, so fields a path
 * never sets are absent from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import static br.com.ralronex.tributos.util.negativacao.NegativacaoUtils.get;
import static br.com.ralronex.tributos.util.negativacao.NegativacaoUtils.getOrDefault;
import static br.com.ralronex.tributos.util.negativacao.NegativacaoUtils.toLongOrNull;
import static br.com.ralronex.tributos.util.negativacao.NegativacaoUtils.toStringOrNull;
import static java.util.Optional.ofNullable;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.domain.unico.UnicoCidade;
import br.com.ralronex.tributos.domain.unico.UnicoPessoa;
import br.com.ralronex.tributos.domain.unico.UnicoUf;
import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;
import br.com.ralronex.tributos.enums.integracaonegativacao.equifax.PessoaEstadoCivilEquifax;
import br.com.ralronex.tributos.enums.integracaonegativacao.equifax.PessoaNacionalidadeEquifax;
import br.com.ralronex.tributos.util.negativacao.NegativacaoUtils;
import br.com.ralronex.unico.client.domain.enums.PessoaSexo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PACKAGE)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonNaming(UpperCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevedorEquifaxDTO {
    /**
     * Holds the CPF or CNPJ as a number from toLongOrNull, so a Long cannot keep any leading
     * zeros.
     */
    Long documento;
    String rg;
    @JsonProperty("RG-UF")
    String rgUf;
    String nome;
    /**
     * Set only on the natural-person path, from the person's birth date through toLongOrNull.
     */
    Long nascimento;
    String sexo;
    @JsonProperty("ESTADO-CIVIL")
    String estadoCivil;
    String natural;
    @JsonProperty("NATURAL-UF")
    String naturalUf;
    String nacionalidade;
    String pai;
    String mae;
    String conjugue;

    String endereco;
    String numero;
    String bairro;
    String cidade;
    String uf;
    Long cep;

    Long ddd;
    Long telefone;
    Long ddd2;
    Long telefone2;

    String email;

    /**
     * Both paths build this from the same Negativacao through DividaEquifaxDTO.from.
     */
    DividaEquifaxDTO divida;

    /**
     * The comparison is made on the FISICA constant, so any other type, including a null one, goes
     * to the legal-entity mapping.
     */
    public static DevedorEquifaxDTO from(Negativacao negativacao) {
        return TipoPessoa.FISICA.equals(negativacao.getPessoa().getTipoPessoa())
                ? fromPF(negativacao)
                : fromPJ(negativacao);
    }

    /**
     * Sets only document, name, address, contact and debt, so the personal fields stay null and
     * are left out of the JSON. The address number is given SEM NUMERO as its fallback and the
     * city an empty string.
     */
    private static DevedorEquifaxDTO fromPJ(Negativacao negativacao) {
        var pessoa = negativacao.getPessoa();
        var endereco = pessoa.getEnderecoPrincipal();
        var contato = pessoa.getContatoPrincipal();

        return DevedorEquifaxDTO.builder()
                .documento(toLongOrNull(pessoa.getCnpjCpf()))
                .nome(pessoa.getNome())
                .endereco(NegativacaoUtils.getEndereco(endereco))
                .numero(toStringOrNull(getOrDefault(endereco, EnderecoPessoa::getNumero, "SEM NUMERO")))
                .bairro(toStringOrNull(get(endereco, e -> e.getBairro().getDescricao())))
                .cidade(toStringOrNull(getOrDefault(endereco, e -> e.getCidade().getDescricao(), "")))
                .uf(toStringOrNull(getUnidadeFederativa(endereco)))
                .cep(get(endereco, EnderecoPessoa::getCep))
                .ddd(toLongOrNull(get(contato, ContatoPessoa::getDDDCelular)))
                .telefone(toLongOrNull(get(contato, ContatoPessoa::getCelularSemDDD)))
                .ddd2(toLongOrNull(get(contato, ContatoPessoa::getDDDTelefoneResidencial)))
                .telefone2(toLongOrNull(get(contato, ContatoPessoa::getTelefoneResidencialSemDDD)))
                .email(toStringOrNull(get(contato, ContatoPessoa::getEmail)))
                .divida(DividaEquifaxDTO.from(negativacao))
                .build();
    }

    /**
     * Calls methods on unicoPessoa without a null check for sexo, marital status, birthplace and
     * nationality, so a natural person needs a Unico record on the Negativacao. Address, contact
     * and debt are mapped the same way as in fromPJ.
     */
    private static DevedorEquifaxDTO fromPF(Negativacao negativacao) {
        var pessoa = negativacao.getPessoa();
        var unicoPessoa = negativacao.getUnicoPessoa();
        var endereco = pessoa.getEnderecoPrincipal();
        var contato = pessoa.getContatoPrincipal();

        return DevedorEquifaxDTO.builder()
                .documento(toLongOrNull(pessoa.getCnpjCpf()))
                .rg(toStringOrNull(pessoa.getRg()))
                .rgUf(toStringOrNull(pessoa.getEstadoEmissor()))
                .nome(pessoa.getNome())
                .nascimento(toLongOrNull(pessoa.getDataNascimento()))
                .sexo(getOrDefault(unicoPessoa.getSexo(), PessoaSexo::getValue, ""))
                .estadoCivil(toStringOrNull(getEstadoCivil(unicoPessoa)))
                .natural(toStringOrNull(getOrDefault(unicoPessoa.getCidadeNascimento(), UnicoCidade::getDescricao, "")))
                .naturalUf(getUfNacionalidade(unicoPessoa.getCidadeNascimento()))
                .nacionalidade(toStringOrNull(getNacionalidade(unicoPessoa)))
                .endereco(NegativacaoUtils.getEndereco(endereco))
                .numero(toStringOrNull(getOrDefault(endereco, EnderecoPessoa::getNumero, "SEM NUMERO")))
                .bairro(toStringOrNull(get(endereco, e -> e.getBairro().getDescricao())))
                .cidade(toStringOrNull(getOrDefault(endereco, e -> e.getCidade().getDescricao(), "")))
                .uf(toStringOrNull(getUnidadeFederativa(endereco)))
                .cep(get(endereco, EnderecoPessoa::getCep))
                .ddd(toLongOrNull(get(contato, ContatoPessoa::getDDDCelular)))
                .telefone(toLongOrNull(get(contato, ContatoPessoa::getCelularSemDDD)))
                .ddd2(toLongOrNull(get(contato, ContatoPessoa::getDDDTelefoneResidencial)))
                .telefone2(toLongOrNull(get(contato, ContatoPessoa::getTelefoneResidencialSemDDD)))
                .email(toStringOrNull(get(contato, ContatoPessoa::getEmail)))
                .divida(DividaEquifaxDTO.from(negativacao))
                .build();
    }

    /**
     * Works in two steps: get pulls the UnidadeFederacao from the address, and getOrDefault takes
     * its code with an empty string as the fallback.
     */
    private static String getUnidadeFederativa(EnderecoPessoa endereco) {
        return getOrDefault(
                get(endereco, EnderecoPessoa::getUnidadeFederacao), UnidadeFederacao::getUnidadeFederacao, "");
    }

    /**
     * Maps the Unico marital status to its Equifax code. A null status, or a null from
     * fromPessoaEstadoCivil, empties the Optional chain and returns null, so the field is omitted.
     */
    private static String getEstadoCivil(UnicoPessoa unicoPessoa) {
        return ofNullable(unicoPessoa.getEstadoCivil())
                .map(PessoaEstadoCivilEquifax::fromPessoaEstadoCivil)
                .map(PessoaEstadoCivilEquifax::getCodigo)
                .orElse(null);
    }

    /**
     * Follows the same chain as getEstadoCivil for nationality, and also yields null when either
     * step gives null.
     */
    private static String getNacionalidade(UnicoPessoa unicoPessoa) {
        return ofNullable(unicoPessoa.getNacionalidade())
                .map(PessoaNacionalidadeEquifax::fromPessoaNacionalidade)
                .map(PessoaNacionalidadeEquifax::getCodigo)
                .orElse(null);
    }

    /**
     * Yields the state abbreviation of the birthplace city, or null if the city, its state or the
     * abbreviation is null. Unlike natural, which is given an empty-string fallback, this value
     * goes to the builder without going through toStringOrNull.
     */
    private static String getUfNacionalidade(UnicoCidade unicoCidade) {
        return ofNullable(unicoCidade).map(UnicoCidade::getUf).map(UnicoUf::getSigla).orElse(null);
    }
}
