/*
 * Step-scoped writer that persists each chunk of edited cadastros. It chooses the imobiliário or
 * mobiliário path from the "tipo" job parameter. Each path first handles the dependent child
 * records and saves the parent cadastros last. The StepExecution captured in beforeStep is the
 * only way write reaches the job parameters.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.edicaoemmassa.IEdicaoEmMassa;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioProfissional;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.repository.CadastroGeralIsencaoRepository;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.ProprietarioRepository;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioProfissionalRepository;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
public class EdicaoEmMassaBatchWriter implements ItemWriter<IEdicaoEmMassa> {

    /**
     * Set by beforeStep; write dereferences it, so it must be filled before the first chunk is
     * written.
     */
    private StepExecution stepExecution;

    private final CadastroGeralRepository cadastroGeralRepository;

    private final ProprietarioRepository proprietarioRepository;

    private final CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository;

    private final MobiliarioProfissionalRepository mobiliarioProfissionalRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(@NotNull List<? extends IEdicaoEmMassa> items) throws Exception {
        String tipoEdicaoEmMassa = stepExecution.getJobExecution().getJobParameters().getString("tipo");
        TipoEdicaoEmMassa tipo = TipoEdicaoEmMassa.valueOf(tipoEdicaoEmMassa);
        // Only IMOBILIARIO and MOBILIARIO have branches; any other constant falls through and the
        // chunk writes nothing.
        switch (tipo) {
            case IMOBILIARIO -> writeImobiliario(items);
            case MOBILIARIO -> writeMobiliario(items);
        }
    }

    /**
     * Items that are not CadastroGeral are dropped silently. The proprietário and isenção lists
     * are both derived from the cadastros that remain.
     */
    public void writeImobiliario(List<? extends IEdicaoEmMassa> items) {
        List<CadastroGeral> cadastros = items.stream()
                .filter(CadastroGeral.class::isInstance)
                .map(CadastroGeral.class::cast)
                .collect(Collectors.toList());

        // Only owners whose wasChanged is true are saved. For example, a cadastro with 3 owners,
        // one of them edited, contributes 1 save.
        List<Proprietario> proprietarios = cadastros.stream()
                .map(CadastroGeral::getProprietarios)
                .flatMap(Collection::stream)
                .filter(Proprietario::wasChanged)
                .collect(Collectors.toList());
        proprietarioRepository.saveAll(proprietarios);

        // As with owners, unchanged isenções are filtered out so untouched rows are not rewritten.
        List<CadastroGeralIsencao> isencoes = cadastros.stream()
                .map(CadastroGeral::getCadastroGeralIsencoes)
                .flatMap(Collection::stream)
                .filter(CadastroGeralIsencao::wasChanged).collect(Collectors.toList());
        cadastroGeralIsencaoRepository.saveAll(isencoes);

        // Parent cadastros are saved after their changed children, so all three saves happen
        // inside the chunk transaction.
        cadastroGeralRepository.saveAll(cadastros);
    }

    /**
     * Items that are not CadastroMobiliario are dropped. The professional links are then split
     * into deletions and saves by each link's own toRemove and toSave flags.
     */
    public void writeMobiliario(List<? extends IEdicaoEmMassa> items) {
        List<CadastroMobiliario> mobiliarios = items.stream()
                .filter(CadastroMobiliario.class::isInstance)
                .map(CadastroMobiliario.class::cast)
                .collect(Collectors.toList());

        List<CadastroMobiliarioProfissional> profissionaisToRemove = mobiliarios.stream()
                .map(CadastroMobiliario::getCadastroMobiliarioProfissionais)
                .flatMap(Collection::stream)
                .filter(CadastroMobiliarioProfissional::toRemove)
                .collect(Collectors.toList());
        // Deletions run before saves within the same chunk transaction.
        mobiliarioProfissionalRepository.deleteAll(profissionaisToRemove);

        // A link flagged both toRemove and toSave would be deleted and then passed to saveAll as
        // well.
        List<CadastroMobiliarioProfissional> profissionaisToSave = mobiliarios.stream()
                .map(CadastroMobiliario::getCadastroMobiliarioProfissionais)
                .flatMap(Collection::stream)
                .filter(CadastroMobiliarioProfissional::toSave)
                .collect(Collectors.toList());
        mobiliarioProfissionalRepository.saveAll(profissionaisToSave);

        // Mobiliário cadastros are saved through cadastroGeralRepository after their professional
        // links have been handled.
        cadastroGeralRepository.saveAll(mobiliarios);
    }
}
