/*
 * Converts a construction company (Construtora) between its persistence entity and a flat transfer
 * object, in both directions. from() reads identifiers, type and names through the entity's linked
 * general registration (CadastroGeral) and its person (Pessoa). The caller supplies the
 * professionals list separately. toEntity() rebuilds a new entity graph from the flat fields and
 * turns each professional into a reference that carries only an id.
 */
package br.com.ralronex.tributos.dto.projeto.construtora;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.projeto.construtora.Construtora;
import br.com.ralronex.tributos.dto.ProfissionalDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class ConstrutoraDTO {

    private Long id;
    private Long idCadastro;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private String nomeConstrutora;
    private String nomeFantasia;
    private LocalDate validade;
    private Boolean ativo;
    private List<ProfissionalDTO> profissionais;

    /**
     * Every value read through CadastroGeral is wrapped in Optional, so a missing registration or
     * person yields nulls instead of a NullPointerException.
     */
    public static ConstrutoraDTO from(Construtora construtora, List<ProfissionalDTO> profissionais) {
        ConstrutoraDTO construtoraDTO = new ConstrutoraDTO();
        construtoraDTO.setId(construtora.getId());
        // Example: if getCadastroGeral() returns null, idCadastro, tipoCadastro, cadastroGeral,
        // nomeConstrutora and nomeFantasia all end up null; if only the Pessoa is null, just the
        // two name fields are null.
        construtoraDTO.setIdCadastro(Optional.ofNullable(construtora.getCadastroGeral())
                .map(CadastroGeral::getId).orElse(null));
        construtoraDTO.setTipoCadastro(Optional.ofNullable(construtora.getCadastroGeral())
                .map(CadastroGeral::getTipoCadastro).orElse(null));
        construtoraDTO.setCadastroGeral(Optional.ofNullable(construtora.getCadastroGeral())
                .map(CadastroGeral::getCadastroGeral).orElse(null));
        construtoraDTO.setNomeConstrutora(Optional.ofNullable(construtora.getCadastroGeral())
                .map(CadastroGeral::getPessoa).map(Pessoa::getNome).orElse(null));
        construtoraDTO.setNomeFantasia(Optional.ofNullable(construtora.getCadastroGeral())
                .map(CadastroGeral::getPessoa).map(Pessoa::getNomeFantasia).orElse(null));
        construtoraDTO.setValidade(construtora.getValidade());
        construtoraDTO.setAtivo(construtora.getAtivo());
        // The professionals are taken as given by the caller, not read from the entity.
        construtoraDTO.setProfissionais(profissionais);
        return construtoraDTO;
    }

    /**
     * A new CadastroGeral is always attached, even when idCadastro is null; nomeConstrutora and
     * nomeFantasia are not written back, because no Pessoa is set on it.
     */
    public Construtora toEntity() {
        Construtora construtora = new Construtora();
        construtora.setId(id);
        CadastroGeral cadastroGeralEntity = new CadastroGeral();
        cadastroGeralEntity.setId(idCadastro);
        cadastroGeralEntity.setCadastroGeral(cadastroGeral);
        cadastroGeralEntity.setTipoCadastro(tipoCadastro);
        construtora.setCadastroGeral(cadastroGeralEntity);
        construtora.setValidade(validade);
        construtora.setAtivo(ativo);

        // profissionais must be non-null, otherwise stream() throws NullPointerException; an empty
        // list gives an empty entity list. Each entry becomes a Profissional whose composite id
        // holds only a Pessoa with the DTO's id, and all other professional data is dropped.
        List<Profissional> profissionaisEntity = profissionais.stream().map(p -> {
            Profissional profissional = new Profissional();

            Pessoa pessoa = new Pessoa();
            pessoa.setId(p.getId());

            ProfissionalId id = new ProfissionalId();
            id.setPessoa(pessoa);
            profissional.setId(id);

            return profissional;
        }).collect(Collectors.toList());

        construtora.setProfissionais(profissionaisEntity);
        return construtora;
    }
}
