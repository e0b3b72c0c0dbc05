/*
 * Carries one cadastro record with person, address and status fields, and offers a nested fluent
 * builder as a second way to fill it. Lombok generates the getters, setters, toString and no-arg
 * constructor, while equality and hash code rest on id alone. The builder keeps its own copy of
 * every field and collects values through chained calls. build() then hands them to a fresh DTO
 * through the generated setters, so the DTO never holds a reference to the builder.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated toString prints every field, including cnpjCpf and pessoaNome, so logging an
 * instance writes those values out.
 */
@ToString
@EqualsAndHashCode(of = "id")
@Setter
@Getter
@NoArgsConstructor
public class ParcelamentoCadastroDTO {

    /**
     * This is the equality key, so changing it while the object sits in a HashSet or HashMap
     * changes its hash and makes it unfindable there.
     */
    private Long id;
    private String pessoaNome;
    private Long tipoCadastro;
    private String tipoCadastroDescricao;
    private Long cadastroGeral;
    private Long cep;
    private String numero;
    private String cidade;
    private String unidadeFederacao;
    private String quadra;
    private String lote;
    private String bairro;
    private String setor;
    private String enderecoCompleto;
    /**
     * A wrapper Boolean has three states: true, false, or null when it was never set.
     */
    private Boolean vencido;
    private String tipoLogradouro;
    private String logradouro;
    private String cnpjCpf;
    private Long codigoPessoa;

    // Builder that fills the DTO through its setters
    public static final class ParcelamentoCadastroDTOBuilder {
        /**
         * These fields mirror the outer class one by one; any value never given through its
         * chained method stays null and is copied as null by build().
         */
        private Long id;
        private String pessoaNome;
        private Long tipoCadastro;
        private String tipoCadastroDescricao;
        private Long cadastroGeral;
        private Long cep;
        private String numero;
        private String cidade;
        private String unidadeFederacao;
        private String quadra;
        private String lote;
        private String bairro;
        private String setor;
        private String enderecoCompleto;
        private Boolean vencido;
        private String tipoLogradouro;
        private String logradouro;
        private String cnpjCpf;
        private Long codigoPessoa;

        /**
         * The constructor is private, so the only entry point is the static builder() method.
         */
        private ParcelamentoCadastroDTOBuilder() {}

        /**
         * Returns a new, empty builder on each call, so separate builders never share state.
         */
        public static ParcelamentoCadastroDTOBuilder builder() {
            return new ParcelamentoCadastroDTOBuilder();
        }

        /**
         * Each chained method only stores its argument, null included, with no checking, and
         * returns this builder so calls can be strung together. Calling the same method twice
         * keeps the last value.
         */
        public ParcelamentoCadastroDTOBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder pessoaNome(String pessoaNome) {
            this.pessoaNome = pessoaNome;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder tipoCadastro(Long tipoCadastro) {
            this.tipoCadastro = tipoCadastro;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder tipoCadastroDescricao(String tipoCadastroDescricao) {
            this.tipoCadastroDescricao = tipoCadastroDescricao;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder cadastroGeral(Long cadastroGeral) {
            this.cadastroGeral = cadastroGeral;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder cep(Long cep) {
            this.cep = cep;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder numero(String numero) {
            this.numero = numero;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder cidade(String cidade) {
            this.cidade = cidade;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder unidadeFederacao(String unidadeFederacao) {
            this.unidadeFederacao = unidadeFederacao;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder quadra(String quadra) {
            this.quadra = quadra;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder lote(String lote) {
            this.lote = lote;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder bairro(String bairro) {
            this.bairro = bairro;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder setor(String setor) {
            this.setor = setor;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder enderecoCompleto(String enderecoCompleto) {
            this.enderecoCompleto = enderecoCompleto;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder vencido(Boolean vencido) {
            this.vencido = vencido;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder tipoLogradouro(String tipoLogradouro) {
            this.tipoLogradouro = tipoLogradouro;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder logradouro(String logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder cnpjCpf(String cnpjCpf) {
            this.cnpjCpf = cnpjCpf;
            return this;
        }

        public ParcelamentoCadastroDTOBuilder codigoPessoa(Long codigoPessoa) {
            this.codigoPessoa = codigoPessoa;
            return this;
        }

        /**
         * Creates a new DTO on every call and copies all nineteen fields through the setters. One
         * builder can therefore produce several independent instances, and later changes to the
         * builder do not reach ones already built.
         */
        public ParcelamentoCadastroDTO build() {
            ParcelamentoCadastroDTO parcelamentoCadastroDTO = new ParcelamentoCadastroDTO();
            parcelamentoCadastroDTO.setId(id);
            parcelamentoCadastroDTO.setPessoaNome(pessoaNome);
            parcelamentoCadastroDTO.setTipoCadastro(tipoCadastro);
            parcelamentoCadastroDTO.setTipoCadastroDescricao(tipoCadastroDescricao);
            parcelamentoCadastroDTO.setCadastroGeral(cadastroGeral);
            parcelamentoCadastroDTO.setCep(cep);
            parcelamentoCadastroDTO.setNumero(numero);
            parcelamentoCadastroDTO.setCidade(cidade);
            parcelamentoCadastroDTO.setUnidadeFederacao(unidadeFederacao);
            parcelamentoCadastroDTO.setQuadra(quadra);
            parcelamentoCadastroDTO.setLote(lote);
            parcelamentoCadastroDTO.setBairro(bairro);
            parcelamentoCadastroDTO.setSetor(setor);
            parcelamentoCadastroDTO.setEnderecoCompleto(enderecoCompleto);
            parcelamentoCadastroDTO.setVencido(vencido);
            parcelamentoCadastroDTO.setTipoLogradouro(tipoLogradouro);
            parcelamentoCadastroDTO.setLogradouro(logradouro);
            parcelamentoCadastroDTO.setCnpjCpf(cnpjCpf);
            parcelamentoCadastroDTO.setCodigoPessoa(codigoPessoa);
            return parcelamentoCadastroDTO;
        }
    }
}
