// Stand-in for Minecraft 1.21.1 Animal (class_1429): age, love time, and two loving adults of a type making a baby.
package net.minecraft;

public class class_1429 extends class_1308 {
    private static final int BABY_AGE = -24000;
    private static final int BREED_COOLDOWN = 6000;

    private int inLove;
    private int age;

    public class_1429(class_1299<? extends class_1429> type, class_1937 level) {
        super(type, level);
    }

    public boolean method_6482() {
        return inLove <= 0 && age >= 0;
    }

    public boolean canFallInLove() {
        return method_6482();
    }

    public void method_6476(int ticks) {
        inLove = ticks;
    }

    public void setInLoveTime(int ticks) {
        method_6476(ticks);
    }

    public int getInLoveTime() {
        return inLove;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBaby() {
        return age < 0;
    }

    /** Grows up, cools down, and breeds with another adult of its type in love within 8 blocks. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (age < 0) {
            age++;
        } else if (age > 0) {
            age--;
        }
        if (inLove <= 0) {
            return;
        }
        inLove--;
        if (age != 0 || level().isClientSide) {
            return;
        }
        for (class_1429 partner : level().getEntitiesOfClass(class_1429.class, getBoundingBox().inflate(8.0),
                other -> other != this && other.getType() == getType() && other.isInLove() && other.age == 0)) {
            if (getType().create(level()) instanceof class_1429 baby) {
                baby.setAge(BABY_AGE);
                baby.setPos(getX(), getY(), getZ());
                level().addFreshEntity(baby);
            }
            age = BREED_COOLDOWN;
            partner.age = BREED_COOLDOWN;
            inLove = 0;
            partner.inLove = 0;
            return;
        }
    }
}
