/*
 * A client-to-server request to assign a Pokemon from the sender's PC to the generator at a
 * position. The handler checks, in order, that the sender is a server player, that the position
 * passes the method_19769 check at 10.0 against the player, and that a generator there has room.
 * It then checks that the Pokemon is in the sender's PC, is Electric-type, is not fainted and is
 * not tethered. Only then does it add the Pokemon and report the output rate.
 */
package com.selvomex.cobblemon_workforce.net

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity

import dev.architectury.networking.NetworkManager
import dev.architectury.networking.simple.BaseC2SMessage
import dev.architectury.networking.simple.MessageType

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9129

class SelectPokeGeneratorPokemonMessage(
    private val pos: class_2338,
    private val pokemonId: UUID
) : BaseC2SMessage() {
    /**
     * Reads the fields in the order write puts them: the position, then the Pokemon UUID.
     */
    constructor(buf: class_9129) : this(buf.method_10811(), buf.method_10790())

    override fun getType(): MessageType = CobblemonWorkforceNetwork.SELECT_POKE_GENERATOR_POKEMON

    override fun write(buf: class_9129) {
        buf.method_10807(pos)
        buf.method_10797(pokemonId)
    }

    override fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        if (!pos.method_19769(player.method_19538(), 10.0)) {
            return
        }

        // The lookup uses the sender's own level, so a position without a generator ends the
        // request silently.
        val generator = player.method_37908().method_8321(pos) as? PokeGeneratorBlockEntity ?: return
        if (!generator.canAddPokemon()) {
            player.method_43496(class_2561.method_43470("This Poke Power Generator is full."))
            return
        }

        val pc = Cobblemon.storage.getPC(player)
        // An id that is not in the sender's PC is dropped without any message.
        val pokemon = pc.get(pokemonId) ?: return
        // A dual-type Pokemon passes if either of its types is Electric.
        if (pokemon.types.none { it == ElementalTypes.ELECTRIC }) {
            player.method_43496(class_2561.method_43470("Only Electric-type Pokemon can power this generator."))
            return
        }

        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot power this generator."))
            return
        }

        // A non-null tetheringId means the Pokemon is already placed somewhere, so it cannot be
        // assigned twice.
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return
        }

        generator.addPokemon(player, pokemon, pc.uuid)
        player.method_43496(
            class_2561.method_43470(
                "${pokemon.getDisplayName().string} is now producing ${generator.generationRate} RF/t from ${generator.powerStatName}."
            )
        )
    }
}
