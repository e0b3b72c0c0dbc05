/*
 * Carries a service record between the web layer and the Atendimento entity, with bean-validation
 * limits on the request fields. toEntity copies the scalar fields onto a new entity and attaches
 * the CadastroGeral entity that the caller passes in. The static from method maps an entity back,
 * turning the related cadastro and person into their own DTOs. Because toEntity never reads the
 * DTO's cadastroGeral address field, the caller must resolve that entity beforehand.
 */
package br.com.ralronex.tributos.dto.atendimento;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.domain.atendimento.TipoAtendimento;
import br.com.ralronex.tributos.domain.atendimento.TipoFiltroAtendimento;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

@Data @NoArgsConstructor
public class AtendimentoDTO {

    private Long id;

    @NotNull
    private TipoAtendimento tipoAtendimento;

    private String atendenteCpfCnpj;
    private LocalDateTime horarioInicio;
    private LocalDateTime horarioFim;

    @Length(max = 14)
    private String cpfCnpjRequerente;

    @Length(max = 150)
    private String nomeRequerente;

    @Length(max = 250)
    private String observacao;

    @NotNull
    private AtendimentoPessoaDTO contribuinte;

    @NotNull
    private EnderecoCadastroGeralDTO cadastroGeral;

    @NotNull
    private TipoFiltroAtendimento tipoFiltro;

    /**
     * The id is copied even when null, which leaves the entity without an identifier, and the same
     * CadastroGeral is also handed to the person conversion below.
     */
    public Atendimento toEntity(CadastroGeral cadastroGeral) {
        Atendimento atendimento = new Atendimento();
        atendimento.setId(getId());
        atendimento.setAtendenteCpfCnpj(getAtendenteCpfCnpj());
        atendimento.setCadastroGeral(cadastroGeral);
        // The @NotNull constraint only has effect when validation actually runs, so a null
        // contribuinte is skipped here and the entity's contribuinte stays unset.
        Optional.ofNullable(getContribuinte()).ifPresent(pessoa -> atendimento.setContribuinte(pessoa.toEntity(cadastroGeral)));
        atendimento.setCpfCnpjRequerente(getCpfCnpjRequerente());
        atendimento.setHorarioInicio(getHorarioInicio());
        atendimento.setHorarioFim(getHorarioFim());
        atendimento.setNomeRequerente(getNomeRequerente());
        atendimento.setObservacao(getObservacao());
        atendimento.setTipoAtendimento(getTipoAtendimento());
        atendimento.setTipoFiltro(tipoFiltro);
        return atendimento;
    }

    /**
     * Every field is copied only when it is present, and since none of the DTO fields has an
     * initializer, an absent value ends up null either way. The Optional wrapping matters most for
     * cadastroGeral and contribuinte, where the mapping methods are never called on a null value.
     */
    public static AtendimentoDTO from (Atendimento atendimento) {
        AtendimentoDTO dto = new AtendimentoDTO();
        Optional.ofNullable(atendimento.getId()).ifPresent(dto::setId);
        Optional.ofNullable(atendimento.getAtendenteCpfCnpj()).ifPresent(dto::setAtendenteCpfCnpj);
        // The cadastro entity becomes an address DTO here, so a DTO built this way holds a
        // different type than the one toEntity expects as its argument.
        Optional.ofNullable(atendimento.getCadastroGeral()).map(CadastroGeral::toEnderecoCadastroGeralDTO).ifPresent(dto::setCadastroGeral);
        Optional.ofNullable(atendimento.getContribuinte()).map(AtendimentoPessoaDTO::from).ifPresent(dto::setContribuinte);
        Optional.ofNullable(atendimento.getCpfCnpjRequerente()).ifPresent(dto::setCpfCnpjRequerente);
        Optional.ofNullable(atendimento.getHorarioFim()).ifPresent(dto::setHorarioFim);
        Optional.ofNullable(atendimento.getHorarioInicio()).ifPresent(dto::setHorarioInicio);
        Optional.ofNullable(atendimento.getNomeRequerente()).ifPresent(dto::setNomeRequerente);
        Optional.ofNullable(atendimento.getObservacao()).ifPresent(dto::setObservacao);
        Optional.ofNullable(atendimento.getTipoAtendimento()).ifPresent(dto::setTipoAtendimento);
        Optional.ofNullable(atendimento.getTipoFiltro()).ifPresent(dto::setTipoFiltro);
        return dto;
    }

}
