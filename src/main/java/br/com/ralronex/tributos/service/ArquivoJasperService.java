/*
 * Extends CrudService for ArquivoJasper with several extra operations. Lookup by id fails with
 * ArquivoJasperNotFoundException, while lookup by TipoArquivoJasper returns null when nothing
 * matches. The service also offers RSQL-filtered paging mapped to response DTOs, and an update
 * that loads the stored row and copies selected fields onto it before saving.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.dto.ArquivoJasperResponseDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.exception.ArquivoJasperNotFoundException;
import br.com.ralronex.tributos.repository.ArquivoJasperRepository;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ArquivoJasperService extends CrudService<ArquivoJasper, Long> {

    private final ArquivoJasperRepository arquivoJasperRepository;

    public ArquivoJasper buscarPorId(Long id){
        return arquivoJasperRepository.findById(id).orElseThrow(() -> new ArquivoJasperNotFoundException(String.format("Não foi encontrado nenhum arquivo com o id %d", id)));
    }

    /**
     * search is an RSQL expression handled by the inherited findByRsql; each entity in the page is
     * mapped to ArquivoJasperResponseDTO.
     */
    public Page<ArquivoJasperResponseDTO> listar( String search, Pageable pageable) {
        return this.findByRsql(search,pageable).map(ArquivoJasperResponseDTO::from);
    }

    /**
     * Gives null instead of throwing when no file of that type exists, so callers have to check
     * the result.
     */
    public ArquivoJasper buscarArquivoJasperPorTipo(TipoArquivoJasper tipoArquivoJasper){
        return arquivoJasperRepository.findByTipoArquivoJasper(tipoArquivoJasper).orElse(null);
    }

    /**
     * Loads the stored row by the incoming id, which throws if it is absent. The file content is
     * replaced only when a new one is sent, so a null arquivo keeps the stored bytes. Fields that
     * popularEntidade does not copy keep their stored values.
     */
    public ArquivoJasper updateArquivo(ArquivoJasper entity){
        ArquivoJasper arquivoJasper = buscarPorId(entity.getId());

        if(Objects.nonNull(entity.getArquivo())){
            arquivoJasper.setArquivo(entity.getArquivo());
            popularEntidade(entity, arquivoJasper);
        } else {
            popularEntidade(entity, arquivoJasper);
        }

        return arquivoJasperRepository.save(arquivoJasper);
    }

    /**
     * Copies nomeArquivo, tipo, usuario and dataAlteracao as given, so a null in the incoming
     * entity overwrites the stored value.
     */
    private void popularEntidade(ArquivoJasper entity, ArquivoJasper arquivoJasper) {
        arquivoJasper.setNomeArquivo(entity.getNomeArquivo());
        arquivoJasper.setTipoArquivoJasper(entity.getTipoArquivoJasper());
        arquivoJasper.setUsuario(entity.getUsuario());
        arquivoJasper.setDataAlteracao(entity.getDataAlteracao());
    }
}
