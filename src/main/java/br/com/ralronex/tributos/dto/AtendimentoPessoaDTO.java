/*
 * Carries a person's identification and one contact's phone numbers between service-desk queries
 * and the Pessoa entity. The static from reads an entity into the DTO, and either toEntity builds
 * an entity back from the DTO. Entity to DTO goes through getContato, which picks a single
 * contact. When a CadastroGeral is supplied, its person's identity and contacts override those
 * rebuilt from the DTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AtendimentoPessoaDTO {

    private Long    codigoPessoa;
    private String  cpfCnpj;
    private Boolean estrangeiro;
    private String  nome;
    private TipoPessoa tipoPessoa;
    private Long    idUnico;
    private Long    quantidadeCadastros;
    private Long    contatoId;
    private Long    contatoCodigo;
    private String  telefoneCelular;
    private String  telefoneResidencial;
    private String  telefoneComercial;

    /**
     * Parameter order differs from the field order used by the Lombok all-args constructor
     * (tipoPessoa comes before nome here). idUnico is left null.
     */
    public AtendimentoPessoaDTO(
            Long codigoPessoa,
            TipoPessoa tipoPessoa,
            String nome,
            String cpfCnpj,
            Boolean estrangeiro,
            Long quantidadeCadastros,
            Long contatoId,
            Long contatoCodigo,
            String telefoneCelular,
            String telefoneResidencial,
            String telefoneComercial) {

        this.codigoPessoa = codigoPessoa;
        this.cpfCnpj = cpfCnpj;
        this.estrangeiro = estrangeiro;
        this.nome = nome;
        this.tipoPessoa = tipoPessoa;
        this.quantidadeCadastros = quantidadeCadastros;
        this.contatoId = contatoId;
        this.contatoCodigo = contatoCodigo;
        this.telefoneCelular = telefoneCelular;
        this.telefoneResidencial = telefoneResidencial;
        this.telefoneComercial = telefoneComercial;

    }

    /**
     * Same as the constructor above, but estrangeiro is always null.
     */
    public AtendimentoPessoaDTO(
            Long codigoPessoa,
            TipoPessoa tipoPessoa,
            String nome,
            String cpfCnpj,
            Long quantidadeCadastros,
            Long contatoId,
            Long contatoCodigo,
            String telefoneCelular,
            String telefoneResidencial,
            String telefoneComercial) {

        this(codigoPessoa, tipoPessoa, nome, cpfCnpj, null,
                quantidadeCadastros, contatoId, contatoCodigo, telefoneCelular,
                telefoneResidencial, telefoneComercial);
    }


    /**
     * Calls the 12-argument Lombok constructor, so arguments follow field declaration order.
     * quantidadeCadastros is null because an entity holds no count. A person without contacts gets
     * null contact ids and "" phones.
     */
    public static AtendimentoPessoaDTO from(Pessoa pessoa) {
        var contato = getContato(pessoa);
        return new AtendimentoPessoaDTO(pessoa.getId(), pessoa.getCnpjCpf(), pessoa.getEstrangeiro(),
                pessoa.getNome(), pessoa.getTipoPessoa(), pessoa.getIdUnico(), null,
                contato.getId(), contato.getCodigo(), contato.getTelefoneCelular(),
                contato.getTelefoneResidencial(), contato.getTelefoneComercial());
    }

    /**
     * Returns a new Pessoa with exactly one contact holding the DTO's phones. The DTO's
     * contatoCodigo fills both the contact's codigo and the person's sequenciaContato.
     */
    public Pessoa toEntity() {
        var contato = newEmptyContatoPessoa();
        contato.setId(getContatoId());
        contato.setCodigo(contatoCodigo);
        contato.setTelefoneCelular(getTelefoneCelular());
        contato.setTelefoneResidencial(getTelefoneResidencial());
        contato.setTelefoneComercial(getTelefoneComercial());

        var pessoa = new Pessoa();
        pessoa.setId(getCodigoPessoa());
        pessoa.setCnpjCpf(getCpfCnpj());
        pessoa.setEstrangeiro(getEstrangeiro());
        pessoa.setNome(getNome());
        pessoa.setTipoPessoa(getTipoPessoa());
        pessoa.setSequenciaContato(contatoCodigo);
        pessoa.getContatos().add(contato);
        pessoa.setIdUnico(getIdUnico());

        return pessoa;
    }

    /**
     * The DTO's contact and idUnico are replaced by those of the registration's person, so phone
     * edits in the DTO do not reach the result. Only id, document, nome, tipoPessoa, estrangeiro
     * and sequenciaContato come from the DTO.
     */
    public Pessoa toEntity(CadastroGeral cadastroGeral) {
        var pessoa = toEntity();
        pessoa.setIdUnico(cadastroGeral.getPessoa().getIdUnico());
        pessoa.getContatos().clear();
        pessoa.getContatos().addAll(cadastroGeral.getPessoa().getContatos());
        pessoa.setContatoPrincipal(cadastroGeral.getPessoa().getContatoPrincipal());
        return pessoa;
    }

    /**
     * Prefers contatoPrincipal, then the first listed contact, then an empty one. Because orElse
     * takes an already computed argument, contatos.isEmpty() runs even when a principal exists.
     */
    private static ContatoPessoa getContato(Pessoa pessoa) {
        var contatos = pessoa.getContatos();
        return Optional.ofNullable(pessoa.getContatoPrincipal()).orElse(
                !contatos.isEmpty() ? contatos.get(0) : newEmptyContatoPessoa());
    }

    /**
     * Phones start as "" rather than null.
     */
    private static ContatoPessoa newEmptyContatoPessoa() {
        var contato = new ContatoPessoa();
        contato.setCodigo(null);
        contato.setId(null);
        contato.setTelefoneCelular("");
        contato.setTelefoneResidencial("");
        contato.setTelefoneComercial("");

        return contato;
    }
}
