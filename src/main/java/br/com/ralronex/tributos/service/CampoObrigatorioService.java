/*
 * Reads and updates the required-field settings of a registration type: listings come from the
 * repository as sorted DTOs, while the flag update loads the entity through the EntityManager and
 * relies on the transaction commit to write the change.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CampoObrigatorio;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.CampoObrigatorioDTO;
import br.com.ralronex.tributos.repository.CampoObrigatorioRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class CampoObrigatorioService extends CrudService<CampoObrigatorio, Long> {

    private final CampoObrigatorioRepository campoObrigatorioRepository;

    @Autowired
    private EntityManager entityManager;

    /**
     * fromValue maps the Long to a TipoCadastro, and results are sorted by aba, then by campo
     * within each aba.
     */
    public List<CampoObrigatorioDTO> findCamposByTipoCadastro(Long tipoCadastro) {
        Sort sort = Sort.by(Sort.Order.asc("aba"), Sort.Order.asc("campo"));
        return campoObrigatorioRepository.findByTipoCadastro(TipoCadastro.fromValue(tipoCadastro), sort).stream()
                .map(CampoObrigatorioDTO::from).collect(Collectors.toList());
    }

    @Transactional
    public void updateCampoObrigatorio(Long id, Boolean obrigatorio) {
        try {
            // No save follows because the found entity is managed, so the setter is flushed at
            // commit, which happens after this method returns and outside these catch blocks.
            CampoObrigatorio campoObrigatorio = entityManager.find(CampoObrigatorio.class, id);
            if (Objects.isNull(campoObrigatorio)) {
                // The empty message never surfaces, since the catch below replaces it with the
                // not-found message.
                throw new EloValidationException("");
            }
            campoObrigatorio.setObrigatorio(obrigatorio);
        } catch (EloValidationException e) {
            throw new EloValidationException("Campo obrigatório não encontrado.");
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao atualizar o campo com id %s", id));
        }
    }

}
