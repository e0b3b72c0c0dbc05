package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioProfissional;
import br.com.ralronex.tributos.dto.CadastroGeralEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralMobiliarioEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.dto.ProfissionalEdicaoEmMassaDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.repository.EdicaoEmMassaRepository;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioProfissionalRepository;
import br.com.ralronex.tributos.service.batch.EdicaoEmMassaJobStarter;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Serves mass editing of registrations: filtered, paginated queries for imobiliário and mobiliário
 * records, and the start of the batch update job.
 */
@Service
@RequiredArgsConstructor
public class EdicaoEmMassaService {

    private final EdicaoEmMassaRepository edicaoEmMassaRepository;

    private final EdicaoEmMassaJobStarter edicaoEmMassaJobStarter;

    private final MobiliarioProfissionalRepository mobiliarioProfissionalRepository;


    /**
     * Consulta os cadastros imobiliários com filtro e paginação.
     *
     * @param filtro dados a serem utilizados como filtro
     * @param pageable   paginação
     * @return retorna cadastros de acordo com o filtro e paginação
     */
    public Page<CadastroGeralEdicaoEmMassaDTO> findCadastrosImobiliriosWithFilter(EdicaoEmMassaFiltroDTO filtro, Pageable pageable) {

        String sql = edicaoEmMassaRepository.generateSql(filtro, TipoEdicaoEmMassa.IMOBILIARIO);

        // The total is counted from the generated SQL, apart from the page query, so the page
        // reports the full number of matches and not just the size of this page.
        Long total = edicaoEmMassaRepository.getTotalCadastrosWithFilter(sql);

        return new PageImpl<>(edicaoEmMassaRepository.findCadastrosImobiliariosWithFilter(filtro, pageable), pageable, total);

    }


    /**
     * Consulta os cadastros mobiliários com filtro e paginação.
     *
     * @param filtro dados a serem utilizados como filtro
     * @param pageable paginação
     * @return retorna cadastros de acordo com o filtro e paginação
     */
    public Page<CadastroGeralMobiliarioEdicaoEmMassaDTO> findCadastrosMobiliriosWithFilter(EdicaoEmMassaFiltroDTO filtro, Pageable pageable) {

        String sql = edicaoEmMassaRepository.generateSql(filtro, TipoEdicaoEmMassa.MOBILIARIO);

        // The count is taken the same way as for imobiliários, so page navigation covers every
        // filtered record.
        Long total = edicaoEmMassaRepository.getTotalCadastrosWithFilter(sql);

        List<CadastroGeralMobiliarioEdicaoEmMassaDTO> mobiliarios =
                edicaoEmMassaRepository.findCadastrosMobiliariosWithFilter(filtro, pageable);

        // carrega os profissionais de todos os cadastros da página em uma única consulta
        final List<Long> ids = mobiliarios.stream()
                .map(CadastroGeralMobiliarioEdicaoEmMassaDTO::getIdCadastro)
                .collect(Collectors.toList());

        final var profissionaisByCadastro = mobiliarioProfissionalRepository
                .findByCadastroMobiliarioIdIn(ids)
                .stream()
                .map(CadastroMobiliarioProfissional::toProfissionalEdicaoEmMassaDTO)
                .collect(Collectors.groupingBy(ProfissionalEdicaoEmMassaDTO::getIdCadastro));

        // A registration with no professional gets null from the grouped map, not an empty list.
        mobiliarios.forEach(m -> m.setProfissionais(profissionaisByCadastro.get(m.getIdCadastro())));

        return new PageImpl<>(mobiliarios, pageable, total);

    }


    /**
     * Possibilita a atualização dos cadastros através de Job.
     * @param filtro dados a serem utilizados como filtro
     * @param tipo Parametro para indicar que é uma atualização de cadastros Imobiliários ou Mobiliários.
     * @throws JobInstanceAlreadyCompleteException
     * @throws JobExecutionAlreadyRunningException
     * @throws JobParametersInvalidException
     * @throws JobRestartException
     * @throws JsonProcessingException
     */
    public void updateCadastros(EdicaoEmMassaFiltroDTO filtro, TipoEdicaoEmMassa tipo)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JsonProcessingException {

        // The update itself runs in the batch job; any error raised while starting it reaches the
        // caller unchanged.
        edicaoEmMassaJobStarter.startJob(filtro, tipo);

    }


}
