/*
 * Stores notices attached to a kind of register, meant to be shown when a given register matches
 * the notice's filter. Notices are created from a DTO, edited field by field and toggled on and
 * off. verificaAviso walks the notices of a register kind, asking the query repository whether
 * each filter matches the requested id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AvisoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.AvisoCadastroDTO;
import br.com.ralronex.tributos.dto.TextoAvisoCadastroDTO;
import br.com.ralronex.tributos.exception.AvisoCadastroNotFoundException;
import br.com.ralronex.tributos.repository.AvisoCadastroRepository;
import br.com.ralronex.tributos.repository.ConsultaAvisoCadastroRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AvisoCadastroService extends CrudService<AvisoCadastro, Long> {

  private final AvisoCadastroRepository repository;
  private final ConsultaAvisoCadastroRepository consultaRepository;

  public AvisoCadastro create(AvisoCadastroDTO dto) {
    return super.save(AvisoCadastro.from(dto), null);
  }

  public Page<AvisoCadastro> findAll(String search, Pageable pageable) {
    return findByRsql(search, pageable);
  }

  public AvisoCadastro buscaPorId(Long id) {
    return repository.findById(id)
        .orElseThrow(() -> new AvisoCadastroNotFoundException(
            String.format("Não foi encontrado nenhum Aviso-Cadastro com o id %d", id)));
  }

  public AvisoCadastro update(Long id, AvisoCadastroDTO dto) {

    AvisoCadastro avisoCadastro = buscaPorId(id);

    AvisoCadastro avisoAtualizado = AvisoCadastro.from(dto);

    // An empty filter in the DTO keeps the stored filter, so an edit can change text or status
    // without resending the filter.
    if (!dto.getFiltro().isEmpty()) {
      avisoCadastro.setFiltro(avisoAtualizado.getFiltro());
    }

    avisoCadastro.setStatus(avisoAtualizado.getStatus());

    avisoCadastro.setAviso(avisoAtualizado.getAviso());

    avisoCadastro.setDataAlteracao(avisoAtualizado.getDataAlteracao());

    // The editing user comes from the security context, not from the DTO.
    avisoCadastro.setUsuario(SecurityUtils.getUserAise());

    return repository.save(avisoCadastro);
  }

  public AvisoCadastro statusChange(Long id) {
    AvisoCadastro avisoCadastro = buscaPorId(id);

    // Flips the stored status on each call; calling twice restores the original value.
    avisoCadastro.setStatus(!avisoCadastro.getStatus());

    return repository.save(avisoCadastro);
  }

  public List<AvisoCadastro> findByTipoCadastroLista(TipoCadastro tipoCadastro) {
    return repository.findByTipoCadastroLista(tipoCadastro);
  }

  public TextoAvisoCadastroDTO verificaAviso(TipoCadastro tipoCadastro, Long id) {
    List<AvisoCadastro> avisos = findByTipoCadastroLista(tipoCadastro);

    for (AvisoCadastro avisoCadastro : avisos) {
      // Notices are tried in repository order and the first whose filter yields a positive count
      // wins; later matches are not reported.
      Long quantidade = consultaRepository.existsByFiltro(avisoCadastro.getFiltro(), tipoCadastro,
          id);
      if (quantidade > 0) {
        return new TextoAvisoCadastroDTO(avisoCadastro.getAviso());
      }
    }

    // Null, not an empty DTO, signals that no notice applies.
    return null;
  }
}
